/*
 * Holds one on/off flag read from an XML DOM node. parse builds a new instance and takes the value
 * of the node's first child, passes it through DomSerializer.identity and converts the result with
 * Boolean.parseBoolean, which gives true only for "true" in any letter case and false for any
 * other text or null. The static label is set once, when the class is initialised, through the
 * private decode routine.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting2 {
    public static final String label;
    /**
     * включено ли?
     */
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static BooleanSetting2 parse(Node node) throws XmlException {
        BooleanSetting2 setting = new BooleanSetting2();
        // Only the first child is read, so any later text or element children are ignored; a node
        // with no children makes item(0) return null and this line throws NullPointerException.
        setting.setEnabled(Boolean.parseBoolean(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }

    static {
        label = decode("", 5);
    }

    /**
     * Each character is XORed with key ^ mask, where the mask is picked by position modulo 7, so
     * the pattern repeats every seven characters; for example position 8 gives 8 % 7 = 1, mask 66,
     * and with key 5 the XOR value is 5 ^ 66 = 71, and the result is interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 117;
                    break;
                default:
                    mask = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
