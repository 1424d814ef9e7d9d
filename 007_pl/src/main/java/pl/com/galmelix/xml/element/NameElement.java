/*
 * Converts a DOM element into a key-name holder and back. fromNode accepts only an element whose
 * local name equals the first table string and reads the first child's text as the key name.
 * encode passes the third table string, also published as label, to buildSignature.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class NameElement extends BaseXmlProcessor {
    public static final String label;
    private static final String[] strings;

    public byte[] encode(String uri, String prefix) {
        return buildSignature(strings[2], uri, prefix);
    }

    public static NameElement fromNode(Node node) throws XmlException {
        String[] defaults = Defaults.getFlags();
        if (node.getLocalName().equals(strings[0])) {
            NameElement nameElement = new NameElement();
            nameElement.setNode(node);
            final Node item = node.getChildNodes().item(0);
            // With a non-null result from Defaults.getFlags() or no child, the key name becomes an
            // empty string rather than staying null.
            if (defaults == null && item != null) {
                nameElement.setKeyName(XmlSerializer.passThrough(item.getNodeValue()));
            }
            else {
                nameElement.setKeyName("");
            }
            return nameElement;
        }
        // Any other local name is rejected with the second table string as the message.
        throw new XmlException(strings[1]);
    }

    static {
        // Decodes the string table
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 20;
        int index = -1;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                // Chars are XORed with 46 XOR a mask cycling by pos % 7, so pos 0 gives 46 ^ 62 =
                // 16.
                chars[pos] = (char) (chars[pos] ^ (46 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // The char right after each chunk gives the next chunk's length; the loop ends when no
            // chars remain past the chunk.
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        strings = decoded;
        label = NameElement.strings[2];
    }
}
