/*
 * Holds a single on/off option read from an XML element, plus a static label string computed at
 * class load. parse takes the first child node's text, passes it through XmlSerializer.passThrough
 * and converts it with Boolean.parseBoolean into the flag.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class ConfirmExitSetting {
    public static final String label;
    /**
     * Starts false, so a setting not yet parsed or set reads as off.
     */
    private boolean enabled = false;

    // XOR-decodes the packed label string
    static {
        char[] chars = ""
                .toCharArray();
        int index = 0;
        do {
            int key;
            // Seven keys repeat in turn; each is combined with 52 before being XORed into the
            // character at that position.
            switch (index % 7) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 81;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 95;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (52 ^ key));
            index++;
        } while (index < chars.length);
        // Interned so the label is the same String instance as any equal interned string.
        label = new String(chars).intern();
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static ConfirmExitSetting parse(Node node) throws XmlException {
        ConfirmExitSetting confirmExitSetting = new ConfirmExitSetting();
        // Needs at least one child node under the element; parseBoolean yields true only for
        // "true" ignoring case, otherwise false, null included.
        confirmExitSetting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()))).booleanValue());
        return confirmExitSetting;
    }
}
