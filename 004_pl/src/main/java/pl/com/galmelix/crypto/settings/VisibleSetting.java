/*
 * Holds one boolean flag read from an XML element's text content. parse creates a fresh instance
 * and sets the flag from the element's first child, and text is a constant built once at class
 * load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class VisibleSetting {
    public static final String text;
    /**
     * Stays false until setVisible or parse changes it.
     */
    private boolean visible = false;
    static {
        // XOR-decodes the masked constant in place
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 48;
                    break;
                case 4:
                    key = 1;
                    break;
                case 5:
                    key = 105;
                    break;
                default:
                    key = 60;
                    break;
            }
            // The mask is 37 ^ key, with key chosen by index mod 7; for example, index 1 uses key
            // 40, giving 37 ^ 40 = 13.
            chars[index] = (char) (chars[index] ^ (37 ^ key));
            index++;
        } while (index < chars.length);
        text = new String(chars).intern();
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static VisibleSetting parse(Node node) throws XmlException {
        VisibleSetting visibleSetting = new VisibleSetting();
        // Boolean.valueOf(String) yields true only for "true" in any letter case, and false
        // otherwise or for null; an element with no child nodes throws NullPointerException at
        // getNodeValue.
        visibleSetting.setVisible(Boolean.valueOf(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())).booleanValue());
        return visibleSetting;
    }
}
