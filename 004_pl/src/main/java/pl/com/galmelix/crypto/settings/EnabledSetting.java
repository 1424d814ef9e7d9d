/*
 * Holds one boolean flag read from an XML element's text content. parse creates a fresh instance
 * and sets the flag from the element's first child, and text is a constant built once at class
 * load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class EnabledSetting {
    public static final String text;
    /**
     * Stays false until setEnabled or parse changes it.
     */
    private boolean enabled = false;
    static {
        // XOR-decodes the masked constant in place
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 7;
                    break;
                default:
                    key = 118;
                    break;
            }
            // The mask is 54 ^ key, with key chosen by index mod 7; for example, index 8 uses key
            // 66, giving 54 ^ 66 = 116.
            chars[index] = (char) (chars[index] ^ (54 ^ key));
            index++;
        } while (index < chars.length);
        text = new String(chars).intern();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public static EnabledSetting parse(Node node) throws XmlException {
        EnabledSetting enabledSetting = new EnabledSetting();
        // Boolean.valueOf(String) returns true only for "true" in any letter case and false for
        // anything else, including null; an element with no child nodes makes item(0) null and
        // throws NullPointerException.
        enabledSetting.setEnabled(Boolean.valueOf(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())).booleanValue());
        return enabledSetting;
    }
}
