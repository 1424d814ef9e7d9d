/*
 * Holds a single on/off option read from an XML element, plus a static label string built when the
 * class loads. parse reads the element's first child node's text, passes it through
 * XmlSerializer.passThrough and turns it into the flag with Boolean.parseBoolean.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class ShowPasswordSetting {
    public static final String label;
    /**
     * Defaults to false, so an instance created without parse or setEnabled is off.
     */
    private boolean enabled = false;

    // XOR-decodes the packed label string
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // Keys repeat every seven positions, and each is combined with 99 before being XORed
            // into the character, e.g. position 0 uses 99 ^ 120.
            switch (index % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 97;
                    break;
                case 4:
                    key = 22;
                    break;
                case 5:
                    key = 97;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (99 ^ key));
            index++;
        } while (index < chars.length);
        // Interning makes the label the same String instance as any equal interned string.
        label = new String(chars).intern();
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static ShowPasswordSetting parse(Node node) throws XmlException {
        ShowPasswordSetting showPasswordSetting = new ShowPasswordSetting();
        // Assumes the element has a child node; parseBoolean returns true only for "true" in any
        // case, and false for other text or null.
        showPasswordSetting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()))).booleanValue());
        return showPasswordSetting;
    }
}
