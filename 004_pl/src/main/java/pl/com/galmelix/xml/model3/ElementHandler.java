/*
 * Holds a list of Group children read from a DOM node and writes them back out as bytes. A static
 * initializer fills the three-entry strings table once, and tagName exposes entry 2. serialize
 * writes entry 0 first, then each Group's bytes, then entry 2. parse turns children whose local
 * name equals entry 1 into Group objects. Unlike Body2.parse, it never throws for a node without
 * children; it just returns an empty list.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.Detail;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementHandler extends Detail<Group> {
    public final static String tagName;

    private final static String[] strings;

    static {
        final String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int length = data.length();
        // This is the length of the first chunk. Later lengths come from the character that
        // follows each chunk, and the ++position at the top of the loop steps past that character.
        char chunkLength = '\b';
        int position = -1;
        while (true) {
            char[] chars = data.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            // XOR-decodes every character of the chunk
            do {
                int mask;
                // The key is fixed at 25 and the mask repeats every 7 positions. For example, at
                // index 7 we get 7 % 7 = 0, so the mask is 32 and the character is XORed with 25 ^
                // 32 = 57.
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 99;
                }
                chars[index] = (char) (chars[index] ^ (25 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Decoding ends once the next position reaches the end of the data. The total chunk
            // count must not exceed three, the size of decoded.
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
        tagName = decoded[2];
    }

    public ElementHandler() {
        super(new Group());
    }

    public byte[] serialize(String tp, String indent, String p) {
        XmlWriter xmlWriter = new XmlWriter(indent, p);
        // The opening output combines the caller's prefix tp with entry 0 and the inherited
        // modified flag.
        xmlWriter.writePrefixed(tp + ElementHandler.strings[0], modified);
        final String[] strings = BaseElement.getStringCache();
        for (int i = 0; i < elements.size(); i++) {
            // Each Group is serialized with the same tp, indent and p, and its bytes are appended
            // in list order.
            xmlWriter.writeRawBytes(elements.get(i).serialize(tp, indent + "", p));
            // without a string cache the output ends after the first element
            if (strings == null) return xmlWriter.getOutput();
        }
        xmlWriter.writeOpenTag(tp + ElementHandler.strings[2]);
        return xmlWriter.getOutput();
    }

    public static ElementHandler parse(Node node, int index) throws XmlException {
        ElementHandler detail = new ElementHandler();
        detail.setNode(node);
        detail.setIndex(index);
        NodeList nodes = node.getChildNodes();
        final String[] strings = BaseElement.getStringCache();
        for (int i = 0; i < nodes.getLength(); i++) {
            // A child becomes a Group only when its local name equals entry 1.
            if ((strings == null || nodes.item(i).getLocalName() != null) && nodes.item(i).getLocalName().equals(ElementHandler.strings[1])) {
                Group element = Group.parse(nodes.item(i), index);
                detail.elements.add(element);
            }
            // Without a string cache, only the first child node is examined.
            if (strings == null) break;
        }
        return detail;
    }
}
