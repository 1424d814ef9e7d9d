/*
 * Decodes two strings once at class load and publishes the second as label. loadBytes hands the
 * first string, with a version and a key, to the inherited buildSignature, after the constructor
 * has set the key name.
 */
package pl.com.galmelix.field;

import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class KeyLoader extends BaseXmlProcessor {
    private static final String[] strings;
    public static final String label;
    static {
        String[] parts = new String[2];
        int count = 0;
        String str = "";
        int length = str.length();
        int deca = 11;
        int key = 0x1f;
        char[] masks = {'.', 's', 'P', 'v', 'Q', '\u001a', 'Y'};
        int i = -1;
        // each encoded part is followed by the length of the next one
        while (true) {
            i++;
            char[] chars = str.substring(i, i + deca).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with the key and with a mask chosen by its position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);

            parts[count++] = new String(chars).intern();
            // After a part, the char at the new position holds the next part's length, and the i++
            // at the top of the loop then skips over it.
            if ((i += deca) < length) {
                deca = str.charAt(i);
                continue;
            }
            break;
        }
        strings = parts;
        label = strings[1];
    }

    public KeyLoader(String resourceName) {
        setKeyName(resourceName);
    }
    public byte[] loadBytes(String version, String key) {
        return buildSignature(strings[0], version, key);
    }

}
