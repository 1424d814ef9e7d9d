/*
 * Holds one boolean flag read from an XML node and exposes it through a getter and setter. parse
 * takes the text value of the node's first child, passes it through XmlSerializer.identity and
 * turns it into a boolean. The static initializer fills stringValue by XOR-ing each character with
 * a key that repeats every seven positions.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class FlagSetting {

    public static final String stringValue;

    /**
     * Starts false, so a setting stays disabled until setEnabled is called.
     */
    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static FlagSetting parse(Node flag) throws XmlException {
        FlagSetting setting = new FlagSetting();
        // NodeList.item(0) returns null when the node has no children, so a flag element with no
        // text fails here with a NullPointerException.
        String value = XmlSerializer.identity(flag.getChildNodes().item(0).getNodeValue());
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // null, gives false.
        setting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(value)));
        return setting;
    }

    static {
        // Decodes the constant's value.
        char[] ch = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 105;
                    break;
            }
            // The key is 102 ^ mask, with mask chosen by position mod 7; position 0, for example,
            // uses 102 ^ 111 = 9.
            ch[i] = (char) (ch[i] ^ (102 ^ mask));
            i++;
        } while (i < ch.length);
        stringValue = new String(ch).intern();
    }

}
