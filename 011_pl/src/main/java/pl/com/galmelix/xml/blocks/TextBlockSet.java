/*
 * Holds a list of TextBlock children: parse fills it from a DOM element and toBytes turns it back
 * into bytes with an XmlWriter. All names and the exception message come from strings7, decoded
 * once when the class loads. Here nodeName is entry 3, while parse looks for entry 2.
 */
package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class TextBlockSet extends ElementList<TextBlock> {
    
    /**
     * Entries by index: 0 is the exception message, 1 is written first by toBytes, 2 is the child
     * name parse matches, and 3 is nodeName, which toBytes also passes to writeOpenTag at the end.
     */
    private static final String[] strings7;
    public static final String nodeName;
    // decodes the string table: two blocks of length-prefixed chunks, each with its own key
    static {
        String[] buff = new String[4];
        int size = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '5';
        int pos = -1;
        int key = 50;
        boolean secondBlock = false;

        while (true) {
            ++pos;
            char[] arr = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
                int xor;
                // With key 50, position 0 gets mask 50 ^ 106 = 88. Positions 1 and 5 share the
                // table value 21, so they always get the same mask.
                switch (i % 7) {
                case 0:
                    xor = 106;
                    break;
                case 1:
                    xor = 73;
                    break;
                case 2:
                    xor = 21;
                    break;
                case 3:
                    xor = 66;
                    break;
                case 4:
                    xor = 8;
                    break;
                case 5:
                    xor = 21;
                    break;
                default:
                    xor = 32;
                }

                arr[i] = (char) (arr[i] ^ (key ^ xor));
                ++i;
            } while (i < arr.length);

            String res = (new String(arr)).intern();
            buff[size++] = res;
            pos += chunkLength;
            // The char right after a chunk gives the next chunk's length. Reading past the block's
            // end ends this block instead.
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
            key = 30;
            secondBlock = true;
        }

        strings7 = buff;
        nodeName = strings7[3];
    }

    public TextBlockSet() {
        super(new TextBlock());
    }

    public byte[] toBytes(String prefix, String defaultNS, String charset) {
        XmlNodeBase[] arr1 = XmlNodeBase.getRegistry();
        XmlWriter writer = new XmlWriter(defaultNS, charset);
        // Writes the strings7[1] name along with valid before any child output, and writes
        // nodeName through writeOpenTag after it.
        writer.writePrefixed(prefix + strings7[1], valid);

        int i = 0;
        while (true) {
            if (i < items.size()) {
                // Child bytes are produced by each TextBlock with the same prefix and charset and
                // are appended without change.
                writer.writeRawBytes(items.get(i).toBytes(prefix, defaultNS+"", charset));
                i++;
                if (arr1 != null)
                    break;
                continue;
            }
            writer.writeOpenTag(prefix + strings7[3]);
            break;
        }

        return writer.getOutput();
    }

    public static TextBlockSet parse(Node node, int index) throws XmlException {
        TextBlockSet out = new TextBlockSet();
        out.setNode(node);
        XmlNodeBase[] arr2 = XmlNodeBase.getRegistry();
        out.setIndex(index);
        NodeList list = node.getChildNodes();
        int i = 0;

        while(i < list.getLength()) {
           if (arr2 != null) {
              break;
           }
           // A child is parsed as a TextBlock only when its local name equals strings7[2], and it
           // receives the parent's index. Nodes with a null local name, such as text, are skipped.
           if (list.item(i).getLocalName() != null && list.item(i).getLocalName().equals(strings7[2])) {
              Node n = list.item(i);
              TextBlock block = TextBlock.parse(n, index);
              out.items.add(block);
           }

           ++i;
        }

        // An element with no child nodes at all throws. One with children but no matches returns
        // an empty set.
        if (list.getLength() == 0) {
           throw new XmlException(strings7[0]);
        } else {
           return out;
        }
     }
}
