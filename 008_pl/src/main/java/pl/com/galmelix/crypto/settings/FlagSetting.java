/*
 * Holds one boolean switch read from an XML element. fromNode takes the text of the element's
 * first child node, passes it through DomSerializer.identity and parses it into the enabled field.
 * NAME is filled once at class load by the static block.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSetting {

    public static final String NAME;

    /**
     * Starts false, so an instance that was never parsed or set reads as disabled.
     */
    private boolean enabled = false;

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public static FlagSetting fromNode(Node node) throws XmlException {
        FlagSetting result = new FlagSetting();
        NodeList nl = node.getChildNodes();
        String nodeVal = DomSerializer.identity(nl.item(0).getNodeValue());
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // null, gives false.
        boolean parsed = Boolean.parseBoolean(nodeVal);
        result.setEnabled(parsed);
        return result;
    }

    static {
        // decodes the obfuscated constant
        char[] toDecrypt = "".toCharArray();
        final int len = toDecrypt.length;
        int k = 0;
        int usedKey = 50;
        // Each character is XORed with usedKey XOR one of seven keys chosen by k % 7; for example
        // k = 0 picks 3, and 50 ^ 3 = 49 is the mask. The result is interned into NAME.
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 116;
                    break;
                case 5:
                    key = 106;
                    break;
                default:
                    key = 14;
                    break;
            }
            toDecrypt[k] = (char) (toDecrypt[k] ^ (usedKey ^ key));
            ++k;
        } while (len > k);
        NAME = new String(toDecrypt).intern();
    }
}
