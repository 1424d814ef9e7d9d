/*
 * Holds one boolean flag, false by default. fromNode parses the text of the given element's first
 * child into a new instance.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSettings {
    public static final String elementName;
    private boolean enabled = false;

    static {
        // The element name is stored encoded
        char[] chars = "".toCharArray();
        int[] mask = {85, 19, 37, 73, 93, 20, 111};
        int j = 0;
        do {
            // Each char is XORed with 115 combined with the mask entry at j mod 7, so the mask
            // repeats every seven chars.
            chars[j] = (char) (chars[j] ^ (115 ^ mask[j % 7]));
            j++;
        } while (j < chars.length);
        elementName = new String(chars).intern();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public static FlagSettings fromNode(Node root) throws XmlException {
        FlagSettings dfs = new FlagSettings();
        // parseBoolean gives true only for "true" in any letter case; any other text gives false.
        dfs.setEnabled(Boolean.valueOf(Boolean.parseBoolean(DomSerializer.identity(root.getChildNodes().item(0).getNodeValue()))).booleanValue());
        return dfs;
    }
}
