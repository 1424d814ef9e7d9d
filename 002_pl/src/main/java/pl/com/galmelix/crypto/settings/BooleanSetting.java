/*
 * Holds one on/off flag that starts disabled and can be filled from the text of an XML node. A
 * static KEY constant is computed once, at class load, by running a literal through decode. read
 * creates a fresh instance and sets the flag from the node's first child, so each call returns a
 * new object.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSetting {

    public final static String KEY;
    static {
        KEY = decode("");
    }

    private boolean enabled = false;

    // Reverses the XOR scrambling applied to string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            // The mask repeats every seven characters: index 0 uses 71, index 6 uses 126, and
            // index 7 starts over with 71.
            switch (i % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 126;
                    break;
            }
            // Each char is XORed with 48 ^ mask. At index 0 that is 48 ^ 71 = 119. Applying the
            // same XOR twice gives back the input.
            chars[i] = (char) (chars[i] ^ (48 ^ mask));
            i++;
        } while (i < chars.length);
        // intern makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static BooleanSetting read(Node n) throws XmlException {
        BooleanSetting setting = new BooleanSetting();
        // Reads only the first child's value. The node must have at least one child, and that
        // child must carry the text. Boolean.parseBoolean returns true only for "true", ignoring
        // case, so "yes" or "1" leaves the flag false.
        setting.setEnabled(Boolean.parseBoolean(XmlSerializer.normalize(n.getChildNodes().item(0).getNodeValue())));
        return setting;
    }

}
