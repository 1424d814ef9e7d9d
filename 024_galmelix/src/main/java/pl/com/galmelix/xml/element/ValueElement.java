/*
 * Wraps a header string as a cipher element read from a DOM node, and encrypts input under the
 * cipher named in its string table. fromNode checks the node's local name against one table entry,
 * then fills the header from the first child's value. encrypt passes the password and input to the
 * inherited encodeWith along with another entry. The static block fills the table when the class
 * loads, and every lookup depends on it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class ValueElement extends BaseCipher {
    public static final String cipherName;
    private static final String[] strings;

    /**
     * The algorithm argument is strings[1], the same value exposed as cipherName.
     */
    public byte[] encrypt(String password, String input) {
        return encodeWith(strings[1], password, input);
    }

    public ValueElement(String header) {
        this.header = header;
    }

    public ValueElement() {
    }

    public static ValueElement fromNode(Node node) throws XmlException {
        String[] flags = Message.getStrings();
        // A node with any other local name is rejected with an XmlException whose message is
        // strings[2].
        if (node.getLocalName().equals(strings[0])) {
            ValueElement element = new ValueElement();
            element.setNode(node);

            // Only the first child is read, so text split across several child nodes keeps just
            // its first piece.
            Node child = node.getChildNodes().item(0);
            // When there is no child, or Message.getStrings returns null, the header is the empty
            // string rather than null.
            if (flags != null && child != null) {
                element.setHeader(DomSerializer.identity(child.getNodeValue()));
            } else {
                element.setHeader("");
            }

            return element;
        } else {
            throw new XmlException(strings[2]);
        }
    }

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each later chunk's length is the character just after the previous chunk, so the pos++
        // at the top of the loop steps past it.
        char chunkLength = '\t';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                // Each character is XORed with 105 combined with a mask that repeats every seven
                // positions.
                chars[k] = (char) (chars[k] ^ (105 ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
        cipherName = strings[1];
    }
}
