/*
 * Holds one boolean read from an XML element, with the element's name kept in elementName and set
 * once by the static initializer when the class loads. parse builds a new instance from a DOM
 * node's first child text, and the getter and setter expose the value afterwards.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSetting {

    public static final String elementName;

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Needs a node with at least one child, because item(0) returns null for a childless node and
     * getNodeValue then throws NullPointerException. Boolean.parseBoolean gives true only for the
     * text "true" in any letter case, so "yes", "1" or null all yield false.
     */
    public static FlagSetting parse(Node node) throws XmlException {
        FlagSetting config = new FlagSetting();
        NodeList children = node.getChildNodes();
        Node nodeValue = children.item(0);
        String str = DomSerializer.identity(nodeValue.getNodeValue());
        config.setEnabled(Boolean.valueOf(Boolean.parseBoolean(str)).booleanValue());
        return config;
    }

    // decodes the class's single encoded string
    static {
        char[] chars = "".toCharArray();
        int out = 0;
        do {
            // Each char is XORed with 120 and then with one of seven constants picked by its
            // position modulo 7. For example, position 8 gives 8 % 7 = 1, so that char is XORed
            // with 120 and then with 20.
            int res = 120 ^ chars[out];
            switch (out % 7) {
                case 0:
                    res ^= 66;
                    break;
                case 1:
                    res ^= 20;
                    break;
                case 2:
                    res ^= 88;
                    break;
                case 3:
                    res ^= 83;
                    break;
                case 4:
                    res ^= 105;
                    break;
                case 5:
                    res ^= 119;
                    break;
                default:
                    res ^= 57;
                    break;
            }
            chars[out] = (char) res;
            out++;
        } while (out < chars.length);
        // Interning makes elementName share the pooled instance of equal strings, and this is its
        // only assignment.
        elementName = new String(chars).intern();
    }
}
