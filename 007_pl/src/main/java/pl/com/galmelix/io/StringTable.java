/*
 * Decodes nine strings once at class load and publishes them as constants, decoded0 through
 * decoded8 in decoding order. Parts are read first from one table, starting with length 16 and key
 * 122, and then from a second, starting with length 12 and key 82. Each char is XORed with the
 * current key and a mask that repeats every seven positions, and the char after each part gives
 * the length of the next part.
 */
package pl.com.galmelix.io;

public class StringTable {

    public static final String decoded7;

    public static final String decoded2;

    public static final String decoded4;

    public static final String decoded0;

    public static final String decoded8;

    public static final String decoded1;

    public static final String decoded3;

    public static final String decoded5;

    public static final String decoded6;

    static {
        String[] str = new String[9];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int c = 16;
        int key = 122;
        boolean secondPart = false;
        int ipos = -1;
        int[] masks = {88, 104, 107, 17, 71, 65, 39};
        // each encoded part is followed by the length of the next one;
        // the second table starts over with its own length and key
        while (true) {
            ipos++;
            char[] code = encoded.substring(ipos, ipos + c).toCharArray();
            int j = 0;
            do {
                code[j] = (char) (code[j] ^ (key ^ masks[j % 7]));
                j++;
            } while (j < code.length);
            str[count++] = new String(code).intern();
            if ((ipos += c) < length) {
                c = encoded.charAt(ipos);
                continue;
            }
            // Reaching the end of the second table stops the loop, while the end of the first only
            // switches to the second.
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            length = encoded.length();
            c = 12;
            key = 82;
            ipos = -1;
        }

        decoded0 = str[0];
        decoded1 = str[1];
        decoded2 = str[2];
        decoded3 = str[3];
        decoded4 = str[4];
        decoded5 = str[5];
        decoded6 = str[6];
        decoded7 = str[7];
        decoded8 = str[8];
    }
}
