/*
 * Maps an XML element that holds a header and a footer, both typed from the signing2 package, onto
 * an object. parse builds them from a DOM node's child elements, chosen by local name. encode
 * writes them back through an XmlWriter, header first, between an opening name and a closing name.
 * The names are decoded once into a static table when the class loads, and tagName exposes one of
 * them.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SectionElement extends XmlNodeBase {
	private pl.com.galmelix.xml.signing2.Head header = null;
   private pl.com.galmelix.xml.signing2.Tail footer = null;

   public pl.com.galmelix.xml.signing2.Head getHeader() {
   	return header;
   }

   public void setHeader(pl.com.galmelix.xml.signing2.Head header) {
   	this.header = header;
   }

   public pl.com.galmelix.xml.signing2.Tail getFooter() {
   	return footer;
   }

   public void setFooter(pl.com.galmelix.xml.signing2.Tail footer) {
   	this.footer = footer;
   }

   /**
    * The prefix p is applied only to this element's own names, since header and footer encode
    * themselves from the namespace and pfx alone. Both must be set, because neither is checked for
    * null.
    */
   public byte[] encode(String p, String dNS, String pfx) {
      XmlWriter x = new XmlWriter(dNS, pfx);
      x.writePrefixed(p + names[3], valid);
      // then children:
      {
         x.writeRawBytes(header.encode(dNS + "", pfx));
         x.writeRawBytes(footer.encode(dNS + "", pfx));
      }
      x.writeOpenTag(p + names[1]);
      return x.getOutput();
   }

   public SectionElement() {
   }

	public static final String tagName;

   public static SectionElement parse(Node n, int xmlIndex) throws XmlException {
   	String pfx = BaseElement.getPrefix();
      SectionElement me = new SectionElement();
      me.setNode(n);
      me.setIndex(xmlIndex);
      // then children:
      NodeList nl = (pfx == null ? n : n).getChildNodes();
      // Without a base prefix, every element child is compared to both names, so a later child
      // with the same name replaces an earlier one. With a prefix, only the first child is
      // checked, and a match on names[2] sets the footer.
      for (int i = 0; i < nl.getLength(); i++) {
         if (pfx == null && nl.item(i).getLocalName() == null) continue;
         boolean matches = nl.item(i).getLocalName().equals(names[2]);
         if (pfx == null) {
            if (matches)
               me.setHeader(pl.com.galmelix.xml.signing2.Head.parse(nl.item(i)));
            matches = nl.item(i).getLocalName().equals(names[0]);
         }
         if (matches)
            me.setFooter(pl.com.galmelix.xml.signing2.Tail.parse(nl.item(i)));
         if (pfx != null) break;
      }
      return me;
   }

	private static final int[] XOR_TABLE = {14, 61, 33, 31, 63, 114, 94};
	private static final String[] names;

	// the names are kept encoded and decoded when the class is loaded
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		// Each pass starts with its own key and first chunk length. Later chunk lengths are read
		// from the data between chunks.
		int chunkLength = 16;
		int pos = -1;
		int key = 90;
		boolean secondPart = false;
		while (true) {
			pos++;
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
			chunkLength = 14;
			pos = -1;
			key = 106;
		}
		names = decoded;
		// Of the four decoded entries, names[1] is exposed as tagName.
		tagName = names[1];
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;
		do {
			// With key 90, positions 0 and 7 both use the mask 90 ^ 14 = 84. The interned result
			// means equal names share one String instance.
			chars[i] = (char) (chars[i] ^ (key ^ XOR_TABLE[i % 7]));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
