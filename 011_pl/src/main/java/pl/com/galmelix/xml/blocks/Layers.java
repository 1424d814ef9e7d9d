/*
 * Converts between one XML element holding repeated child elements and a list of Layer objects.
 * The static block decodes the element names into NAMES when the class loads, so every method can
 * rely on them. parse builds the list from a DOM node's children. serialize writes a leading name,
 * then each Layer's bytes, then TAG_NAME.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Layers extends ElementList<Layer> {
   
   public static final String TAG_NAME;
   
   private static final String[] NAMES;
   
   static {
      // element names are stored encoded in two blocks and decoded when the class is loaded
      int[] mask = {79, 73, 118, 47, 104, 8, 1};
      String[] names = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 48;
      int key = 47;
      boolean secondBlock = false;
      int pos = -1;
      // Each pass XORs one chunk's chars with key ^ mask[j % 7], so the mask repeats every 7
      // chars. The char after a chunk gives the next chunk's length. After the first block, the
      // loop restarts once on a second block with its own key and length.
      while (true) {
         pos++;
         char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
         for (int j = 0; j < chunk.length; j++) {
            chunk[j] = (char) (chunk[j] ^ (key ^ mask[j % 7]));
         }
         names[count++] = new String(chunk).intern();
         pos += chunkLength;
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
         } else if (!secondBlock) {
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            key = 88;
            pos = -1;
         } else {
            break;
         }
      }
      NAMES = names;
      TAG_NAME = NAMES[1];
   }
   
   public Layers () {
      super(new Layer());
   }
   
   public byte[] serialize(String namespacePrefix, String indentation, String lineSep) {
      XmlWriter writer = new XmlWriter(indentation, lineSep);
      // The inherited valid flag goes out with the first name, and items follow in list order.
      writer.writePrefixed(namespacePrefix + NAMES[3], valid);
      for (int i = 0; i < items.size(); ++i) {
         writer.writeRawBytes(items.get(i).serialize(namespacePrefix, indentation + "", lineSep));
      }
      writer.writeOpenTag(namespacePrefix + NAMES[1]);
      return writer.getOutput();
   }
   
   public static Layers parse(Node node, int index) throws XmlException {
      Layers result = new Layers(); result.setNode(node); result.setIndex(index);
      NodeList children = node.getChildNodes();
      // Children with a null local name, such as text nodes, are skipped. Each match is parsed
      // with this list's own index.
      for (int i = 0; i < children.getLength(); ++i) {
         String tagName = children.item(i).getLocalName();
         if (tagName == null) {
            continue;
         }
         if (tagName.equals(NAMES[2])) {
            Layer value = null;
            result.items.add(Layer.parse(children.item(i), index));
         }
      }
      // Whitespace text counts as a child here, so a node with no matching elements still returns
      // an empty list.
      if (children.getLength() == 0) throw new XmlException(NAMES[0]);
      return result;
   }
   
}
