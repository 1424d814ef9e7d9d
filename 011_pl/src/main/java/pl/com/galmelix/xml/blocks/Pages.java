/*
 * Converts between an XML element of repeated children and a list of Page objects. Element names
 * are decoded into NAMES once, at class load. parse adds one parsed Page per matching child, and
 * serialize writes a leading name, each Page's bytes in order, then TAG_NAME.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Pages extends ElementList<Page> {
   
   public static final String TAG_NAME;
   
   private static final String[] NAMES;
   
   static {
      // element names are stored encoded and decoded when the class is loaded
      int[] mask = {86, 54, 121, 15, 96, 109, 119};
      String[] names = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 10;
      int pos = -1;
      // Each chunk is XORed char by char with 46 ^ mask[j % 7]. The char after it sets the next
      // chunk's length, and the loop stops once pos passes the end.
      while (true) {
         pos++;
         char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
         for (int j = 0; j < chunk.length; j++) {
            chunk[j] = (char) (chunk[j] ^ (46 ^ mask[j % 7]));
         }
         names[count++] = new String(chunk).intern();
         pos += chunkLength;
         if (pos >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(pos);
      }
      NAMES = names;
      TAG_NAME = NAMES[2];
   }
   
   public Pages () {
      super(new Page());
   }
   
   public byte[] serialize(String namespacePrefix, String indentation, String lineSep) {
      XmlWriter writer = new XmlWriter(indentation, lineSep);
      // Every Page is serialized with the same prefix, indentation and separator as the list
      // itself.
      writer.writePrefixed(namespacePrefix + NAMES[0], valid);
      for (int i = 0; i < items.size(); ++i) {
         writer.writeRawBytes(items.get(i).serialize(namespacePrefix, indentation + "", lineSep));
      }
      writer.writeOpenTag(namespacePrefix + NAMES[2]);
      return writer.getOutput();
   }
   
   public static Pages parse(Node node, int index) throws XmlException {
      Pages result = new Pages(); result.setNode(node); result.setIndex(index);
      NodeList children = node.getChildNodes();
      // Non-element children give a null local name and are skipped. Matches go through add with
      // the list's index. No check follows, so a node without matches yields an empty list.
      for (int i = 0; i < children.getLength(); ++i) {
         String tagName = children.item(i).getLocalName();
         if (tagName == null) {
            continue;
         }
         if (tagName.equals(NAMES[1])) {
            Page value = null;
            result.add(Page.parse(children.item(i), index));
         }
      }
      return result;
   }
   
}
