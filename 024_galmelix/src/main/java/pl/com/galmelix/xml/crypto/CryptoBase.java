/*
 * Decodes a two-entry string table once, when the class loads. It publishes the second entry as
 * defaultCipher and passes the first entry, ahead of the caller's data and password, to the
 * inherited encodeWith.
 */
package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.elements3.BaseCipher;

public abstract class CryptoBase extends BaseCipher {

    /**
     * The static block below fills this table before defaultCipher reads index 1, because static
     * initializers run in textual order.
     */
    private static final String[] keyNames = new String[2];

    static {
        // Decodes the XOR-masked string table from a packed blob of
        // length-prefixed chunks.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        // Starts at -1 because each pass increments it first. After the first chunk, this skips
        // the length character that precedes each chunk.
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                // The mask repeats every 7 characters. For index 8, 8 % 7 is 1, so mask is 98 and
                // the character is XORed with 84 ^ 98 = 54.
                chars[index] = (char) (chars[index] ^ (84 ^ mask));
                index++;
            } while (index < chars.length);
            keyNames[count++] = new String(chars).intern();
            // If the blob has more text, the character here holds the next chunk's length, and the
            // loop resumes just after it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
    }

    public static final String defaultCipher = keyNames[1];

    /**
     * The result and any failure come from encodeWith.
     */
    public byte[] encrypt(String data, String password) {
	return encodeWith(keyNames[0],data,password);
    }

}
