/*
 * Holds one boolean flag read from an XML element's text content. parse creates a fresh instance
 * and sets the flag from the element's first child, and text is a constant built once at class
 * load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class RememberSetting {
    public static final String text;
    /**
     * Stays false until setRemember or parse changes it.
     */
    private boolean remember = false;
    static {
        // XOR-decodes the masked constant in place
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 101;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 121;
                    break;
            }
            // The mask is 97 ^ key, with key chosen by index mod 7; for example, index 3 uses key
            // 59, giving 97 ^ 59 = 90.
            chars[index] = (char) (chars[index] ^ (97 ^ key));
            index++;
        } while (index < chars.length);
        text = new String(chars).intern();
    }

    public boolean isRemember() {
        return this.remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public static RememberSetting parse(Node node) throws XmlException {
        RememberSetting rememberSetting = new RememberSetting();
        // Boolean.valueOf(String) yields true only for "true" in any letter case, and false
        // otherwise or for null; an element with no child nodes throws NullPointerException at
        // getNodeValue.
        rememberSetting.setRemember(Boolean.valueOf(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())).booleanValue());
        return rememberSetting;
    }
}
