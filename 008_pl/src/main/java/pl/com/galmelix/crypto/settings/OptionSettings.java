/*
 * Has the same shape as FlagSettings: one boolean parsed from a node's first child text, plus a
 * TEXT_VALUE constant. That constant is decoded with key 65 by a helper whose mask sequence
 * differs from the one in FlagSettings.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class OptionSettings {
    /**
     * Stays false unless parse or setEnabled changes it.
     */
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean value) {
        enabled = value;
    }

    /**
     * node must have at least one child, since item(0) is dereferenced without a check. Only text
     * equal to "true", ignoring case, enables the setting. Anything else, such as "yes", "1" or a
     * padded " true", leaves it false.
     */
    public static OptionSettings parse(final Node node) throws XmlException {
        OptionSettings settings = new OptionSettings();
        final boolean value = Boolean.parseBoolean(
                DomSerializer.identity(
                    node.getChildNodes().item(0).getNodeValue()));
        settings.setEnabled(value);
        return settings;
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
                    mask = 22;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 8;
                    break;
            }
            // Each character is XORed with key ^ mask for its position modulo 7. Applying the same
            // key again therefore gives back the original text.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Built during class initialisation, so it is ready before any OptionSettings instance exists.
     */
    public final static String TEXT_VALUE = decode("", 65);
}
