/*
 * Exception whose message names one byte or char value and a position; its four message parts are
 * restored at class load from two packed sources into one array, and each constructor joins a
 * prefix, the value, a separator and the position.
 */
package org.mozilla.jss.asn1;

public class d extends InvalidBERException {
	
    private static final long serialVersionUID = -2414192785215539935L;

    /**
     * Indices 0 and 2 serve the byte constructor; indices 1 and 3 serve the char constructor.
     */
    private static final String f[];

    // Restores the message strings from their two packed forms
    static {
        String strings[] = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 24;
        int pos = -1;
        int mask = 49;
        boolean second = false;
        while (true) {
            pos++;
            char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 62;
                        break;
                    case 5:
                        key = 54;
                        break;
                    default:
                        key = 78;
                        break;
                }
                // The mask changes between the two sources (49, then 124), so the same seven-key
                // cycle yields different XOR values for each.
                chars[k] = (char) (chars[k] ^ (mask ^ key));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first source runs out, the loop resets pos, chunkLength, packed and mask
            // and decodes a second source into the same array; second ends the loop after that
            // one.
            if (second) {
                break;
            }
            second = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 19;
            pos = -1;
            mask = 124;
        }
        f = strings;
    }

    public d(byte b, int position) {
        // A byte is appended as its signed decimal value, so 0xFF appears as -1.
        super(f[2] + b + f[0] + position);
    }

    public d(char c, int position) {
        // A char is appended as the character itself, not as its numeric code.
        super(f[3] + c + f[1] + position);
    }
}
