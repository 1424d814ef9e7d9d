/*
 * Resolves two string constants once, when the class loads: the second becomes the public
 * ALGORITHM_NAME and the first is passed to the inherited encryptBytes on every encode call. The
 * constructor only hands the key name to the superclass, so encode depends on that inherited
 * state.
 */
package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class DigestEncoder extends AbstractXmlEngine {

    public final static String ALGORITHM_NAME;

    private static final String[] ENCODED_CONSTANTS = new String[2];

    static {
        // Decodes the string constants chunk by chunk; each next chunk length follows the previous chunk
        StringBuilder encoded = new StringBuilder("");
        // Offset starts at -1 so the pre-increment in substring lands just past the length
        // character that precedes each chunk.
        int offset = -1, index = 0, encodedLength = encoded.length();
        char chr, key;
        chr = '\f';
        do {
            char[] chars = encoded.substring(++offset, offset + chr).toCharArray();
            int lengthLimit = chars.length;
            key = '\u0067';
            int i = 0;
            do {
                char symbol = chars[i];
                // Each character is XORed with one of seven values picked by its position modulo
                // 7, then with the fixed key; position 8, for example, uses the case 1 value.
                switch (i % 7) {
                    case 0:
                        symbol ^= '\u004A';
                        break;
                    case 1:
                        symbol ^= '\u0038';
                        break;
                    case 2:
                        symbol ^= '\u006B';
                        break;
                    case 3:
                        symbol ^= '\u0011';
                        break;
                    case 4:
                        symbol ^= '\u0025';
                        break;
                    case 5:
                        symbol ^= '\u005B';
                        break;
                    case 6:
                        symbol ^= '\u004A';
                        break;
                }
                chars[i] = (char)(symbol ^ key);
                i++;
            } while (i < lengthLimit);
            ENCODED_CONSTANTS[index++] = new String(chars).intern();
            // The offset now points at the next chunk's length character, and the loop ends once
            // it reaches the end of the buffer.
            if ((offset += chr) >= encodedLength) break;
            chr = encoded.charAt(offset);
        } while (true);
        ALGORITHM_NAME = ENCODED_CONSTANTS[1];
    }

    public DigestEncoder(String keyName) {
        setKeyName(keyName);
    }

    /**
     * Only the item and key vary per call; the first constant is fixed for every call.
     */
    public byte[] encode(String item, String key) {
        return encryptBytes(ENCODED_CONSTANTS[0], item, key);
    }

}
