/*
 * Holds a list of ImageBlock children: parse builds the set from a DOM element's children and
 * toBytes writes it back out through an XmlWriter. Both methods take their element names and the
 * exception message from strings8, which the static initializer fills once when the class loads.
 * That table is therefore in place before either static or instance code runs.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ImageBlockSet extends ElementList<ImageBlock> {
    
    /**
     * Four decoded entries: index 2 is also nodeName and is passed to writeOpenTag, 1 is written
     * first by toBytes, 3 is the child name parse matches, and 0 is the exception message.
     */
    private static final String[] strings8;
    public static final String nodeName;
    // decodes the string table: two blocks of length-prefixed chunks, each with its own key
    static {
        String[] strings = new String[4];
        int size = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '4';
        int pos = -1;
        int key = 5;
        boolean secondBlock = false;

        while (true) {
            // pos starts at -1 so the first increment lands on index 0; after each chunk pos sits
            // on the length char of the next one, and this increment steps past it.
            ++pos;
            char[] arr = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
                int xor;
                // The mask is key ^ a value that cycles every seven positions, so with key 5
                // positions 0 and 7 both use 5 ^ 42 = 47.
                switch (i % 7) {
                case 0:
                    xor = 42;
                    break;
                case 1:
                    xor = 37;
                    break;
                case 2:
                    xor = 23;
                    break;
                case 3:
                    xor = 38;
                    break;
                case 4:
                    xor = 55;
                    break;
                case 5:
                    xor = 61;
                    break;
                default:
                    xor = 108;
                }

                arr[i] = (char) (arr[i] ^ (key ^ xor));
                ++i;
            } while (i < arr.length);

            String res = (new String(arr)).intern();
            strings[size++] = res;
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0017';
            pos = -1;
            key = 65;
            secondBlock = true;
        }

        strings8 = strings;
        nodeName = strings8[2];
    }

    public ImageBlockSet() {
        super(new ImageBlock());
    }

    public byte[] toBytes(String prefix, String defaultNS, String charset) {
        XmlWriter writer = new XmlWriter(defaultNS, charset);
        XmlNodeBase[] arr1 = XmlNodeBase.getRegistry();
        // The element name from strings8[1] and the inherited valid value go out before any child
        // bytes, and writeOpenTag with nodeName comes after them.
        writer.writePrefixed(prefix + strings8[1], valid);

        int i = 0;
        while (true) {
            if (i < items.size()) {
                // Each child serializes itself with the same prefix and charset, and its bytes are
                // copied in unchanged.
                writer.writeRawBytes(items.get(i).toBytes(prefix, defaultNS+"", charset));
                i++;
                if (arr1 != null)
                    break;
                continue;
            }
            writer.writeOpenTag(prefix + strings8[2]);
            break;
        }

        return writer.getOutput();
    }

   public static ImageBlockSet parse(Node node, int index) throws XmlException {
      ImageBlockSet out = new ImageBlockSet();
      out.setNode(node);
      XmlNodeBase[] arr2 = XmlNodeBase.getRegistry();
      out.setIndex(index);
      NodeList list = node.getChildNodes();
      int i = 0;

      while(i < list.getLength()) {
         if (arr2 != null) {
            break;
         }
         // Only children whose local name equals strings8[3] become ImageBlocks, and each is given
         // the parent's index rather than its own position. Text and comment nodes report a null
         // local name and are skipped.
         if (list.item(i).getLocalName() != null && list.item(i).getLocalName().equals(strings8[3])) {
            Node n = list.item(i);
            ImageBlock block = ImageBlock.parse(n, index);
            out.items.add(block);
         }

         ++i;
      }

      // This tests the raw child count, so an element holding only whitespace text returns an
      // empty set, while one with no child nodes at all throws.
      if (list.getLength() == 0) {
         throw new XmlException(strings8[0]);
      } else {
         return out;
      }
   }
    
}
