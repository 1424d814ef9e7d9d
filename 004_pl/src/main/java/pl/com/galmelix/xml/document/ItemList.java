/*
 * Holds an ordered list of XmlCrypto items for one element. parse turns each child whose local
 * name is STRINGS[1] into an item, and the toBytes overloads write a tag, each item's build output
 * in list order, and a closing tag. One overload takes its prefix from Defaults; the other puts a
 * caller-supplied namespace string in front of the names. A non-null TransformBase default key
 * changes both paths, as noted at each loop.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class ItemList extends NodeHolder {

	public static final String TAG_NAME;
	
   /**
    * getItems returns this list itself and setItems stores the caller's list as it is, so changes
    * made through either one show up in the next toBytes call.
    */
   private ArrayList<XmlCrypto> items = new ArrayList<XmlCrypto>();

   public ArrayList<XmlCrypto> getItems() {
      return items;
   }

   public XmlCrypto[] getItemArray() {
      // An array of exactly the list's size is passed in, so toArray fills that array and returns
      // it; an empty list gives a zero-length array.
      XmlCrypto[] a = new XmlCrypto[items.size()];
      a = items.toArray(a);
      return a;
   }

   public void setItems(ArrayList<XmlCrypto> items) {
      this.items = items;
   }

   public void addItem(XmlCrypto item) {
      items.add(item);
   }

   public byte[] toBytes(String indent, String newLine) {
      String deflt = TransformBase.getDefaultKey();
      XmlWriter writer = new XmlWriter(indent, newLine);
      writer.writePrefixed(Defaults.getPrefix() + STRINGS[2], modified); //$NON-NLS-1$
      for (int i = 0; i < items.size(); i++) {
         writer.writeRawBytes(items.get(i).build(indent + "", newLine)); //$NON-NLS-1$
         // With a default key, the method returns right after the first item's bytes and the
         // closing tag is never written; an empty list never returns early, so it still gets the
         // closing tag.
         if (deflt != null)
            return writer.getOutput();
      }
      writer.writeOpenTag(Defaults.getPrefix() + STRINGS[3]); //$NON-NLS-1$
      return writer.getOutput();
   }
   
   public byte[] toBytes(String nsUri, String indent, String newLine) {
      String deflt = TransformBase.getDefaultKey();
      XmlWriter writer = new XmlWriter(indent, newLine);
      // nsUri is joined straight onto the name with no separator, so the caller must include any
      // separator it needs.
      writer.writePrefixed(nsUri + STRINGS[3], modified);
      for (int i = 0; i < items.size(); i++) {
         writer.writeRawBytes(items.get(i).build(nsUri, indent + "", newLine));
         if (deflt != null)
            return writer.getOutput();
      }
      writer.writeOpenTag(nsUri + STRINGS[3]);
      return writer.getOutput();
   }

   public static ItemList parse(Node node) throws XmlException {
      ItemList itemList = new ItemList();
      itemList.setNode(node);
      NodeList nodes = node.getChildNodes();
      String dflt = TransformBase.getDefaultKey();
      // A non-null default key stops the loop before its first pass, so no items are read.
      for (int i = 0; dflt == null && i < nodes.getLength(); i++) {
         if (nodes.item(i).getLocalName() == null && dflt == null)
            continue;
         if (nodes.item(i).getLocalName().equals(STRINGS[1])) {
            XmlCrypto item = XmlCrypto.fromNode(nodes.item(i));
            itemList.items.add(item);
         }
      }
      // This check runs after the loop, so a node with no children at all throws even when a
      // default key is set; a node whose children don't match gives an empty list.
      if (nodes.getLength() == 0)
         throw new XmlException(STRINGS[0]); //$NON-NLS-1$
      return itemList;
   }

	private static final String[] STRINGS;

   static {
      String[] strings = new String[4];
      // The second call starts at the index returned by the first, so the two calls together fill
      // all four slots in order.
      int count = decodeStrings("", '\'', 14, strings, 0);
      decodeStrings("", '\n', 42, strings, count);
      STRINGS = strings;
      TAG_NAME = STRINGS[3];
   }

   // Unpacks length-prefixed segments, each XOR-ed with the key and a seven-step mask.
   private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
      int start = 0;
      int length = firstLength;
      while (true) {
         char[] chars = packed.substring(start, start + length).toCharArray();
         int n = 0;
         do {
            int mask;
            switch (n % 7) {
            case 0:
               mask = 33;
               break;
            case 1:
               mask = 120;
               break;
            case 2:
               mask = 33;
               break;
            case 3:
               mask = 4;
               break;
            case 4:
               mask = 43;
               break;
            case 5:
               mask = 48;
               break;
            default:
               mask = 2;
               break;
            }
            // With key 14, position 3 uses mask 4, so that char is XORed with 10; applying the
            // same XOR again gives back the input.
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
         } while (n < chars.length);
         // Interning means each decoded name is the single shared String instance for that text.
         out[count++] = new String(chars).intern();
         start += length;
         if (start >= packed.length())
            return count;
         length = packed.charAt(start);
         start++;
      }
   }
	
   }
