/*
 * Holds a single on/off flag, false by default, that parse builds from an XML element by passing
 * the text of its first child node through XmlSerializer.passThrough and reading the result as a
 * boolean; a static initializer also builds one shared string constant when the class loads.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {
    public static final String decoded;
    private boolean enabled;

    public BooleanSetting() {
        this.enabled = false;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static BooleanSetting parse(Node elem) throws XmlException {
        BooleanSetting s = new BooleanSetting();
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so any
        // other text leaves the flag false.
        s.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(elem.getChildNodes().item(0).getNodeValue())));
        return s;
    }

    // Decodes the XOR-masked string constant.
    static {
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            char k;
            switch (i % 7) {
            case 0:
                k = 'D';
                break;
            case 1:
                k = '=';
                break;
            case 2:
                k = 19;
                break;
            case 3:
                k = '[';
                break;
            case 4:
                k = 10;
                break;
            case 5:
                k = 'X';
                break;
            default:
                k = '2';
                break;
            }
            // Each char is XORed with a key chosen by its position mod 7 and then with 'T';
            // because XOR undoes itself, the same pass applied twice gives back the input.
            data[i] = (char) (c ^ k ^ 'T');
        }
        decoded = new String(data).intern();
    }
}
