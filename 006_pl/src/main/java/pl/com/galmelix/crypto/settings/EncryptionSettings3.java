/*
 * Wraps a single element named by tagName, which a static initializer unpacks from packed text
 * along with the two pieces of the parse error message. parse checks the element name, keeps the
 * node and sets the header from the first child's value. encrypt hands tagName to the inherited
 * serializeWith.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class EncryptionSettings3 extends AbstractSerializer {
    public static String tagName;
    private static final String[] strings = new String[3];

    static {
        String encoded = "";
        int length = encoded.length();
        int count = 0;
        // The first chunk here is four characters long, not three as in CryptoSettings.
        char chunkLength = 4;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // every character is XOR-ed with a key that depends on its position
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 114;
                        break;
                    case 5:
                        key = 119;
                        break;
                    default:
                        key = 117;
                        break;
                }
                // The mask is 98 ^ key. Position 0 uses 54, position 3 uses 36, and position 7 (7
                // % 7 = 0) wraps back to 54.
                chars[index] = (char) (chars[index] ^ (98 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length) {
                // the next chunk length is stored in the encoded text itself
                chunkLength = encoded.charAt(pos);
            } else {
                break;
            }
        }
        // tagName is the first decoded chunk. The other two form the error message in parse.
        tagName = strings[0];
    }

    public byte[] encrypt(String password, String random) {
        return super.serializeWith(tagName, password, random);
    }

    /**
     * Throws XmlException, with the message strings[2] + tagName + strings[1], when the local name
     * differs. A null local name throws NullPointerException instead. The element needs a first
     * child: item(0) returns null for an empty element, and getNodeValue on it would then throw
     * NullPointerException.
     */
    public static EncryptionSettings3 parse(Node node) throws XmlException {
        // CryptoSettings.parse calls this only for a child whose local name already equals
        // tagName, so the check passes there.
        if (node.getLocalName().equals(tagName)) {
            EncryptionSettings3 encryptionSettings = new EncryptionSettings3();
            encryptionSettings.setNode(node);
            encryptionSettings.setHeader(DomSerializer.identity(node
                    .getChildNodes().item(0).getNodeValue()));
            return encryptionSettings;
        }
        throw new XmlException(strings[2] + tagName + strings[1]);
    }
}
