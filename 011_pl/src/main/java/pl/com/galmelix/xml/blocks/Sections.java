/*
 * Converts between an XML element and its repeated Section children. Element names are decoded
 * into NAMES when the class loads. parse collects a Section for each matching child node.
 * serialize emits a leading name, each Section's serialized bytes in list order, and finally
 * TAG_NAME.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Sections extends ElementList<Section> {
   
   public static final String TAG_NAME;
   
   private static final String[] NAMES;
   
   static {
      // element names are stored encoded and decoded when the class is loaded
      int[] mask = {65, 54, 6, 96, 49, 119, 30};
      String[] names = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 7;
      int pos = -1;
      // Each chunk's chars are XORed with 50 ^ mask[j % 7] and interned. The char following a
      // chunk holds the next length, and decoding ends when pos reaches the end of packed.
      while (true) {
         pos++;
         char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
         for (int j = 0; j < chunk.length; j++) {
            chunk[j] = (char) (chunk[j] ^ (50 ^ mask[j % 7]));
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
   
   public Sections () {
      super(new Section());
   }
   
   public byte[] serialize(String namespacePrefix, String indentation, String lineSep) {
      XmlWriter writer = new XmlWriter(indentation, lineSep);
      // Items are written in list order between the two writer calls, each with unchanged prefix,
      // indentation and separator.
      writer.writePrefixed(namespacePrefix + NAMES[1], valid);
      for (int i = 0; i < items.size(); ++i) {
         writer.writeRawBytes(items.get(i).serialize(namespacePrefix, indentation + "", lineSep));
      }
      writer.writeOpenTag(namespacePrefix + NAMES[2]);
      return writer.getOutput();
   }
   
   public static Sections parse(Node node, int index) throws XmlException {
      Sections result = new Sections(); result.setNode(node); result.setIndex(index);
      NodeList children = node.getChildNodes();
      // Nodes whose local name is null, such as text or comments, are skipped. Each matching child
      // is parsed with the parent's index rather than its own position. A node lacking matches
      // returns an empty list without error.
      for (int i = 0; i < children.getLength(); ++i) {
         String tagName = children.item(i).getLocalName();
         if (tagName == null) {
            continue;
         }
         if (tagName.equals(NAMES[0])) {
            Section value = null;
            value = Section.parse(children.item(i), index);
            result.items.add(value);
         }
      }
      return result;
   }
   
}
