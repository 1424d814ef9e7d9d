/*
 * Wraps one text-valued element. parse checks the node's local name against strings[1], keeps the
 * node, and takes its value from the node's first child. serialize passes strings[0], the
 * namespace and the version to the inherited build. TAG holds the same string that serialize uses,
 * once the static initializer has filled strings.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.TransformBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;

public class TextElement extends TransformBase {
    public static final String TAG;
    public byte[] serialize(String namespace, String serializerVersion) {
        return build(strings[0], namespace, serializerVersion);
    }

    /**
     * The node must have a child node; for an element with no children, item(0) is null and the
     * call throws NullPointerException rather than XmlException.
     */
    public static TextElement parse(Node node) throws XmlException {
        if (node.getLocalName().equals(strings[1])) {
            TextElement e = new TextElement();
            e.setNode(node);
            e.setValue(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue()));
            return e;
        } else {
            // Any other local name is rejected with strings[2] as the message.
            throw new XmlException(strings[2]);
        }
    }

    private static final String[] strings;

    // decodes the class's string table
    static {
        // Uses the same chunk and mask scheme as ElementGroup, but with key 120 and a first chunk
        // length of 18.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0012';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (120 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
        // Assigned last, because TAG reads from the already decoded table.
        TAG = TextElement.strings[0];
    }
}
