/*
 * Creates DefaultEncryptor instances from DOM elements and builds their bytes through the
 * AbstractEncryptor payload builder, adding a fixed suffix from the class string table to the
 * element name. fromNode checks the element's local name and binds the node. When the shared mode
 * is 0, it also copies the first child's value into the header. The static block fills the string
 * table before any of these methods can run.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.Defaults;

public class DefaultEncryptor extends AbstractEncryptor {

    public DefaultEncryptor() {
    }

    public byte[] encrypt(String encoding, String publicKey) {
        // Calls the superclass builder directly, so the suffix is added once to the default
        // prefix; going through the override below would add it a second time.
        return super.buildPayload(Defaults.getPrefix() + strings[0], encoding, publicKey);
    }
    
    @Override
    public byte[] buildPayload(String head, String encoding, String publicKey) {
        // Appends strings[0] to head before delegating; a head of "x" is written as "x" followed
        // by that suffix.
        return super.buildPayload(head + strings[0], encoding, publicKey);
    }

    public static DefaultEncryptor fromNode(Node node) throws XmlException {
        int flag = checkMode();

        // Any other local name raises XmlException with strings[2] as its message.
        if (node.getLocalName().equals(strings[1])) {
            DefaultEncryptor encryptor = new DefaultEncryptor();

            encryptor.setNode(node);

            Node item = node.getChildNodes().item(0);

            String header = "";

            // With a nonzero mode no header is set, so the header stays null rather than "".
            if (flag == 0) {
                return encryptor;
            }
            // An element with no children keeps the empty-string header.
            if (item != null) {
                header = XmlSerializer.passThrough(item.getNodeValue());
            }

            encryptor.setHeader(header);

            return encryptor;
        } else {
            throw new XmlException(strings[2]);
        }
    }
    public final static String defaultSuffix;

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {

        // Each pass cuts a chunk from identifier, starting with a length of 11. Every char is
        // XORed with key ^ mask, where mask cycles through seven values by position, and the
        // interned result is stored. The char after a chunk gives the next chunk's length, and the
        // loop stops once the index reaches len.
        String[] decoded = new String[3];
        int index = 0;

        String identifier = "";
        int len = identifier.length();
        char decrement = 11;
        int key = 105;
        int i = -1;
        while (true) {
            i++;
            char[] chars = identifier.substring(i, i + decrement).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[index++] = new String(chars).intern();

            if ((i += decrement) < len) {
                decrement = identifier.charAt(i);
                continue;
            }
            break;
        }

        strings = decoded;

        // Exposes the same first entry that buildPayload appends.
        defaultSuffix = strings[0];

    }
}
