/*
 * Holds one on/off flag, false by default, which fromXml fills from the text of an XML element's
 * first child. The element name that identifies this setting is computed into rootName once, when
 * the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting2 {
    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static final String rootName;
    // decodes the element name
    static {
        char k[] = "".toCharArray();
        int q = 0;
        do {
            int mask;
            switch (q % 7) {
            case 0:
                mask = 27;
                break;
            case 1:
                mask = 20;
                break;
            case 2:
                mask = 113;
                break;
            case 3:
                mask = 56;
                break;
            case 4:
                mask = 95;
                break;
            case 5:
                mask = 122;
                break;
            default:
                mask = 17;
                break;
            }
            // Each character is XORed with '=' and a mask chosen by its index modulo seven, so the
            // seven masks repeat along the string.
            k[q] = (char) (k[q] ^ ('=' ^ mask));
            q++;
        } while (q < k.length);
        rootName = new String(k).intern();
    }

    private boolean enabled = false;

    public static BooleanSetting2 fromXml(Node node) throws XmlException {
        BooleanSetting2 setting = new BooleanSetting2();
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // such as "yes" or "1", leaves the flag false.
        setting.setEnabled(Boolean.parseBoolean( XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }
}
