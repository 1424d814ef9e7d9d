/*
 * Holds one on/off setting, false until set, and builds it from an XML element whose first child
 * node carries the text value. The public tag constant is rebuilt when the class loads. decodeTag
 * XORs each char with 93 and with a value from mask, which repeats every seven positions.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {
    // Stored encoded and restored when the class is loaded
    public static final String flagTag = decodeTag("".toCharArray());

    private boolean enabled = false;
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean getEnabled() {
        return enabled;
    }
    
    public static BooleanSetting parse(Node valueElement) throws XmlException {
        BooleanSetting booleanSetting = new BooleanSetting();        
        
        // Only the first child node is read, so the element must have at least one child.
        Node boolElement = valueElement.getChildNodes().item(0);
        String value = XmlSerializer.passThrough(boolElement.getNodeValue());        
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, or
        // null, gives false.
        booleanSetting.setEnabled(Boolean.parseBoolean(value));
        
        return booleanSetting;
    }    

    private static String decodeTag(char[] chars) {
        int position = 0;
        do {
            chars[position] = (char) (chars[position] ^ 93 ^ mask(position));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    /**
     * Example: position 9 gives 9 % 7 = 2, so 42. Since XOR undoes itself, the same steps turn a
     * decoded char back into its stored form.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 8;
            case 1:
                return 28;
            case 2:
                return 42;
            case 3:
                return 102;
            case 4:
                return 120;
            case 5:
                return 4;
            default:
                return 18;
        }
    }
}
