/*
 * Maps one XML element with two child elements onto an object. parse walks a DOM node's children
 * and builds an ItemList and a FieldList from them. encode writes the element back as bytes
 * through an XmlWriter, with the items before the notes. All element names come from a static
 * table that is filled when the class loads, and tagName exposes one entry of that table.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement2 extends XmlNodeBase {
	/**
	 * Set by parse from the child whose local name equals names[2], but only when no base prefix
	 * is set; encode writes it first.
	 */
	protected ItemList items = null;
   protected FieldList notes = null;

   public FieldList getNotes() {
      return notes;
   }

   public void setNotes(FieldList v) {
      this.notes = v;
   }

   public ItemList getItems() {
      return items;
   }

   public void setItems(ItemList v) {
      this.items = v;
   }

   /**
    * Writes the opening with names[0] and the valid flag, then the raw bytes of items and then
    * notes, and finally names[3]. Neither child is checked for null, so both must be set before
    * calling. The prefix p is passed down to the children as well.
    */
   public byte[] encode(String p, String dNS, String pfx) {
      XmlWriter x = new XmlWriter(dNS, pfx);
      x.writePrefixed(p+names[0], valid);
      // then children:
      {
         x.writeRawBytes(items.toBytes(p, dNS+"", pfx));
         x.writeRawBytes(notes.toBytes(p, dNS+"", pfx));
      }
      x.writeOpenTag(p + names[3]);
      return x.getOutput();
   }

   public ContainerElement2() {

   }

	public static final String tagName;

   public static ContainerElement2 parse(Node n, int xmlIndex) throws XmlException {
      ContainerElement2 me = new ContainerElement2();
      me.setNode(n);
      String pfx = BaseElement.getPrefix();
      me.setIndex(xmlIndex);
      // then children:
      NodeList nl = (pfx == null ? n : n).getChildNodes();
      for (int i = 0; i < nl.getLength(); i++) {
         // DOM gives text, comment and similar nodes a null local name, so without a prefix they
         // are skipped rather than compared.
         if (pfx == null && nl.item(i).getLocalName() == null) continue;
         boolean matches = nl.item(i).getLocalName().equals(names[2]);
         if (pfx == null) {
            if (matches)
               me.setItems(ItemList.parse(nl.item(i), xmlIndex));
            matches = nl.item(i).getLocalName().equals(names[1]);
         }
         if (matches)
            me.setNotes(FieldList.parse(nl.item(i), xmlIndex));
         // With a base prefix set, only the first child is examined; if it matches names[2] it is
         // parsed as the notes, and the loop stops.
         if (pfx != null) break;
      }
      return me;
   }

	private static final int[] XOR_TABLE = {40, 76, 117, 103, 22, 31, 28};
	private static final String[] names;

	// the names are kept encoded and decoded when the class is loaded
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 9;
		int pos = -1;
		int key = 62;
		boolean secondPart = false;
		while (true) {
			pos++;
			// pos++ steps over the char that holds the chunk's length. After the first chunk, each
			// length is read from the data itself. The second pass starts again with its own key
			// and its own first length.
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			data = "";
			length = data.length();
			chunkLength = 12;
			pos = -1;
			key = 92;
		}
		names = decoded;
		tagName = names[3];
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			// The mask cycles through the seven table entries, so with key 62 positions 1 and 8
			// both use 62 ^ 76 = 114. The do-while needs part to hold at least one char.
			chars[i] = (char) (chars[i] ^ (key ^ XOR_TABLE[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
