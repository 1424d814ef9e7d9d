/*
 * Holds one on/off flag, false until set, and builds it from a DOM node by parsing the text of the
 * node's first child; the static block fills the constant TEXT by XORing each character of a
 * literal with a per-position key.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {
    private boolean enabled = false;

    public static final String TEXT;

    static
    {
        // each character is XORed with 47 and a seven-value cycle
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int salt;
            switch(i % 7)
            {
            case 0:
                salt = 23;
                break;
            case 1:
                salt = 47;
                break;
            case 2:
                salt = 80;
                break;
            case 3:
                salt = 49;
                break;
            case 4:
                salt = 26;
                break;
            case 5:
                salt = 23;
                break;
            default:
                salt = 77;
                break;
            }
            // The key for position i is 47 XOR the salt picked by i mod 7, so positions 0 and 7
            // share a key.
            chars[i] = (char)(chars[i] ^ (47 ^ salt));
            i++;
        }
        while(i < chars.length);
        TEXT = new String(chars).intern();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
    }

    public static BooleanSetting fromXml(Node node) throws XmlException
    {
        final BooleanSetting setting;

        setting = new BooleanSetting();
        // Boolean.parseBoolean gives true only for "true" in any case, and false for anything
        // else, null included; a node with no children makes item(0) return null, so getNodeValue
        // throws a NullPointerException.
        setting.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }
}
