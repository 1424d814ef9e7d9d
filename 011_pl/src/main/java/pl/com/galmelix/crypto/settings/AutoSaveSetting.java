/*
 * Holds a single on/off option read from an XML element, with a static label string built once
 * when the class loads. parse takes the text of the element's first child node, runs it through
 * XmlSerializer.passThrough and turns it into the flag with Boolean.parseBoolean.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class AutoSaveSetting {
    public static final String label;
    /**
     * Defaults to false, so an instance made without parse or setEnabled reads as off.
     */
    private boolean enabled = false;

    // XOR-decodes the packed label string
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            // The key cycles every seven characters and is combined with 56 before the XOR, so
            // positions 0, 7, 14 all use 56 ^ 62.
            switch (index % 7) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 105;
                    break;
                case 4:
                    key = 86;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (56 ^ key));
            index++;
        } while (index < chars.length);
        // Interning means equal labels from elsewhere are the same String instance.
        label = new String(chars).intern();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public static AutoSaveSetting parse(Node node) throws XmlException {
        AutoSaveSetting autoSaveSetting = new AutoSaveSetting();
        // Requires the element to have at least one child node; parseBoolean gives true only for
        // "true" in any letter case, and false for any other text or null.
        autoSaveSetting.setEnabled(Boolean.valueOf(Boolean.parseBoolean(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()))).booleanValue());
        return autoSaveSetting;
    }
}
