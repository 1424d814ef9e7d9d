/*
 * Represents one boolean option, which defaults to false and is read from the text of an XML
 * node's first child. A static string constant is also built at class load by XORing each
 * character with a cycling mask.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {
    public static final String text;

    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Requires item to have at least one child node. Boolean.parseBoolean returns true only for
     * "true" in any letter case, so "TRUE" gives true while "yes" or null gives false.
     */
    public static BooleanSetting fromNode(Node item) throws XmlException {
        BooleanSetting setting = new BooleanSetting();
        setting.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(item.getChildNodes().item(0).getNodeValue())));
        return setting;
    }

    static {
        // decodes the obfuscated constant
        char[] chars = "".toCharArray();
        // Each character is XORed with 59 ^ mask, where the mask cycles through seven values by
        // index. The result is interned into text.
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (59 ^ mask));
            i++;
        } while (i < chars.length);
        text = new String(chars).intern();
    }
}
