/*
 * Holds one boolean flag read from the text of an XML element. TAG holds that element's name,
 * which the static initializer rebuilds. A new flag starts disabled.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

public class FlagSetting {

    public static final String TAG;
    private boolean enabled;
    
    static {
        // Decodes the tag name
        char c3s[] = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch(i % 7) {
            case 0:
                mask = 53;
                break;
            case 1:
                mask = 42;
                break;
            case 2:
                mask = 89;
                break;
            case 3:
                mask = 102;
                break;
            case 4:
                mask = 88;
                break;
            case 5:
                mask = 125;
                break;
            default:
                mask = 69;
                break;
            }
            // This uses the same seven-mask cycle as the other settings, with a fixed key of 81.
            c3s[i] = (char)(c3s[i] ^ (81 ^ mask));
            i++;
        } while(i < c3s.length);
        TAG = new String(c3s).intern();
    }
    
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public static FlagSetting parse(Node headerNode)
        throws XmlEngineException
    {
        FlagSetting flag = new FlagSetting();
        // The text comes from the element's first child, so the element must have at least one
        // child.
        String text = headerNode.getChildNodes().item(0).getNodeValue();
        String unwrappedText = XmlSerializer.passThrough(text);
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
        // as "yes", or null gives false.
        Boolean parsed = Boolean.parseBoolean(unwrappedText);
        
        flag.setEnabled(parsed);
        return flag;
    }

    public FlagSetting() {
        enabled = false;
    }

}
