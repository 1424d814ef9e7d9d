/*
 * Builds a settings codec whose XML element names and default file name come from a string table
 * decoded once when the class loads. fromXml scans a node's children: the first child element it
 * recognises sets a state from 0 to 3, and state 3 also attaches a handler parsed from that
 * element. If no child is recognised, it throws. encrypt passes a table entry and the password to
 * the inherited encode.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class XmlSettings extends SettingsCodec {

    /**
     * Filled only by the static initializer below; fromXml, encrypt and defaultFileName read it by
     * fixed index.
     */
    private static final String[] elementNames;
    static {
        String[] decoded = new String[7];
        int i = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part only; the length of each later part is read from the character
        // just before it.
        int partLength = 23;
        int position = -1;
        int key = 87;
        boolean lastBlock = false;
        // the strings are stored in two masked blocks, each part prefixed by its length
        while (true) {
            // Starting at -1, the increment puts the first part at index 0 and skips the length
            // character before each later part.
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every 7 characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[i++] = new String(chars).intern();
            // If characters remain after this part, the character at the new position gives the
            // next part's length.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block is used up, the loop runs once more over a second block with
            // its own key and first length, then stops.
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            partLength = 26;
            position = -1;
            key = 31;
        }
        elementNames = decoded;
        defaultFileName = elementNames[1];
    }

    public static final String defaultFileName;

    public byte[] encrypt(String password) throws Exception {
        return encode(elementNames[6], password);
    }

    public static XmlSettings fromXml(Node node) throws XmlException {
        XmlSettings xmlSettings = new XmlSettings();
        NodeList nodes = node.getChildNodes();
        // the first recognised element decides the state
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getLocalName() == null)
                continue;
            if (nodes.item(i).getLocalName().equals(elementNames[2])) {
                xmlSettings.setState(0);
                break;
            } else if (nodes.item(i).getLocalName().equals(elementNames[0])) {
                xmlSettings.setState(1);
                break;
            } else if (nodes.item(i).getLocalName().equals(elementNames[5])) {
                xmlSettings.setState(2);
                break;
            } else if (nodes.item(i).getLocalName().equals(elementNames[4])) {
                xmlSettings.setState(3);
                // Only this branch also parses the matched element, via KeyCertSettings.fromNode.
                xmlSettings.setHandler(KeyCertSettings.fromNode(nodes.item(i)));
                break;
            }
        }
        // The state is still -1 only when the loop found no recognised element.
        if (xmlSettings.getState() == -1) {
            throw new XmlException(elementNames[3]);
        }
        return xmlSettings;
    }
}
