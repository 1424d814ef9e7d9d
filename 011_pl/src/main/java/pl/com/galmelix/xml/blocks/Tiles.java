/*
 * Converts between an XML element and its repeated Tile children. A static block decodes the
 * element names, spread over two encoded blocks, into NAMES at class load. parse turns each
 * matching child into a Tile and rejects a node with no children. serialize writes a leading name,
 * each Tile's bytes, then TAG_NAME.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Tiles extends ElementList<Tile> {
   
   public static final String TAG_NAME;
   
   private static final String[] NAMES;
   
   static {
      // element names are stored encoded in two blocks and decoded when the class is loaded
      int[] mask = {53, 41, 97, 97, 74, 107, 104};
      String[] names = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 8;
      int key = 69;
      boolean secondBlock = false;
      int pos = -1;
      // Chars in each chunk are XORed with key ^ mask[j % 7], and the char after a chunk sets the
      // next length. When the first block ends, the loop resets pos and switches to the second
      // block's key and starting length. It finishes after the second block ends.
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
            chunkLength = 9;
            key = 71;
            pos = -1;
         } else {
            break;
         }
      }
      NAMES = names;
      TAG_NAME = NAMES[2];
   }
   
   public Tiles () {
      super(new Tile());
   }
   
   public byte[] serialize(String namespacePrefix, String indentation, String lineSep) {
      XmlWriter writer = new XmlWriter(indentation, lineSep);
      // The valid flag from ElementList is passed with the first name; each Tile is then written
      // in list order.
      writer.writePrefixed(namespacePrefix + NAMES[3], valid);
      for (int i = 0; i < items.size(); ++i) {
         writer.writeRawBytes(items.get(i).serialize(namespacePrefix, indentation + "", lineSep));
      }
      writer.writeOpenTag(namespacePrefix + NAMES[2]);
      return writer.getOutput();
   }
   
   public static Tiles parse(Node node, int index) throws XmlException {
      Tiles result = new Tiles(); result.setNode(node); result.setIndex(index);
      NodeList children = node.getChildNodes();
      // Children lacking a local name are skipped. Every matching child is parsed with this list's
      // own index.
      for (int i = 0; i < children.getLength(); ++i) {
         String tagName = children.item(i).getLocalName();
         if (tagName == null) {
            continue;
         }
         if (tagName.equals(NAMES[0])) {
            Tile value = null;
            result.items.add(Tile.parse(children.item(i), index));
         }
      }
      // The count covers all child nodes, whitespace included, so only a node with no children at
      // all raises the exception.
      if (children.getLength() == 0) throw new XmlException(NAMES[1]);
      return result;
   }
   
}
