/*
 * Holds one on/off flag and builds it from a DOM node by parsing the text of the node's first
 * child as a boolean. The flag starts false and is read and changed through the getter and setter.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

/**
 *
 * Encapsulates a setting that can be either on, or off (enabled or not).
 *
 */
public class BooleanSetting {

    private boolean enabled = false;
    /**
     * Set once by the static block below, which XORs each character with a fixed base value
     * combined with a mask that repeats every seven positions.
     */
    public final static String label;

    static {
        // XOR-decodes the label constant
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (103 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }


    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }


    public static BooleanSetting fromNode(Node interval) throws XmlException {
        BooleanSetting result = new BooleanSetting();
        // The node must have a first child. Boolean.parseBoolean yields true only for the text
        // true in any letter case, so "TRUE" gives true while "yes", "1" or a null value give
        // false.
        boolean enabled = Boolean.parseBoolean(DomSerializer.identity(interval.getChildNodes().item(0).getNodeValue()));
        result.setEnabled(enabled);
        return result;
    }

}
