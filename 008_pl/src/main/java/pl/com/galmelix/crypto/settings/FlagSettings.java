/*
 * Holds one boolean read from the text of a DOM node. It also holds a TEXT_VALUE constant,
 * produced by the local decode helper with key 11 during class initialisation.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class FlagSettings {
    /**
     * Defaults to false for instances that did not come from parse.
     */
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean value) {
        enabled = value;
    }

    /**
     * Reads only the first child of node, which must exist because item(0) is dereferenced.
     * Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
     * including text with surrounding whitespace or a null result from identity, gives false.
     */
    public static FlagSettings parse(final Node node) throws XmlException {
        FlagSettings flag = new FlagSettings();
        final boolean value = Boolean.parseBoolean(
                DomSerializer.identity(
                    node.getChildNodes().item(0).getNodeValue()));
        flag.setEnabled(value);
        return flag;
    }

    // Each character is XORed with the key and a mask that repeats every seven positions;
    // a string of at most one character is still decoded once
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 88;
                    break;
            }
            // XOR with key ^ mask undoes itself, so a second call with the same key restores the
            // input.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Static methods can be called from any static initialiser regardless of where they are
     * declared, so this field may come after decode.
     */
    public final static String TEXT_VALUE = decode("", 11);
}
