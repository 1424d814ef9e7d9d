/*
 * Wraps a single element named by tagName, which a static initializer unpacks from packed text
 * together with two pieces of an error message. parse validates the element name, keeps the node
 * and takes its header from the first child's value. encrypt passes tagName to the inherited
 * serializeWith.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class SigningSettings extends AbstractSerializer {
    public static String tagName;
    private static final String[] strings = new String[3];

    static {
        String encoded = "";
        int length = encoded.length();
        int count = 0;
        // The first chunk is four characters long. Each later length is the character just after
        // the previous chunk.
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
                        key = 65;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 98;
                        break;
                    default:
                        key = 95;
                        break;
                }
                // The mask is 13 ^ key. Position 0 uses 76, position 1 uses 25, position 6 uses
                // 82, and position 7 wraps back to 76.
                chars[index] = (char) (chars[index] ^ (13 ^ key));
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
        // tagName is the first decoded chunk. The other two build the error message in parse.
        tagName = strings[0];
    }

    public byte[] encrypt(String password, String random) {
        return super.serializeWith(tagName, password, random);
    }

    /**
     * A local name other than tagName throws XmlException with the message strings[2] + tagName +
     * strings[1]. A null local name throws NullPointerException first. The element must have a
     * child node, because item(0) returns null when there is none, and getNodeValue would then
     * throw.
     */
    public static SigningSettings parse(Node node) throws XmlException {
        if (node.getLocalName().equals(tagName)) {
            SigningSettings signingSettings = new SigningSettings();
            signingSettings.setNode(node);
            // Only the first child's value becomes the header. Any further children are ignored.
            signingSettings.setHeader(DomSerializer.identity(node
                    .getChildNodes().item(0).getNodeValue()));
            return signingSettings;
        }
        throw new XmlException(strings[2] + tagName + strings[1]);
    }

}
