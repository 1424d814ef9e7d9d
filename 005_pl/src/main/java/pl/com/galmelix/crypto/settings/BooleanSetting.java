/*
 * Holds one on/off flag built from an XML DOM node, plus a node-name constant built once at class
 * load. fromNode reads the node's first child value, decodes it through XmlSerializer and parses
 * it as a boolean. The flag starts false and otherwise changes only through setEnabled.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {

    public static final String NODE_NAME;

    static {
        // Decodes the constant with a position-dependent XOR key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        // Each char is XOR-ed with 113 combined with one of seven constants chosen by index % 7,
        // so the key pattern repeats every seven characters.
        for (int index = 0; (length > index); index++) {
            char value = chars[index];
            switch (index % 7) {
                case 0: {
                    value ^= 113 ^ 10;
                    break;
                }
                case 1: {
                    value ^= 113 ^ 42;
                    break;
                }
                case 2: {
                    value ^= 113 ^ 62;
                    break;
                }
                case 3: {
                    value ^= 113 ^ 94;
                    break;
                }
                case 4: {
                    value ^= 113 ^ 71;
                    break;
                }
                case 5: {
                    value ^= 113 ^ 8;
                    break;
                }
                default: {
                    value ^= 113 ^ 11;
                }
            }
            chars[index] = value;
        }
        NODE_NAME = new String(chars).intern();
    }

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public static BooleanSetting fromNode(final Node node) throws XmlException {
        final BooleanSetting setting = new BooleanSetting();
        // Boolean.parseBoolean gives true only for "true" in any letter case, and false for any
        // other text or null. The node must have a child, since item(0) is null otherwise and
        // getNodeValue then throws.
        setting.setEnabled(Boolean.parseBoolean(XmlSerializer.decodeValue(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }
}
