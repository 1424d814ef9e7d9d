/*
 * Holds a table of eleven strings built once when the class loads. The table serves as the
 * fallback text when a key is missing from the resource bundle named after this class, and as the
 * vocabulary that mapToCode turns into small integer codes. An int array set through setSharedInts
 * switches mapToCode between a bare match test and the full lookup, and building the table sets
 * that array to null first.
 */
package pl.com.galmelix.crypto.library.c;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManagerLib {
    /**
     * Static initialisation finishes before getMessage or mapToCode can run, so indexes 0 to 10
     * are always filled when they are read.
     */
    private static final String[] decodedStrings = decodeStrings();
    /**
     * When this is non-null, mapToCode only reports whether the value equals entry 9.
     */
    private static int[] sharedInts;

    // Each length-prefixed segment is XOR-decoded with a rotating key
    private static String[] decodeStrings() {
        String encoded = "";

        // Starts at -1 so the increment at the top of each pass lands on the first character of
        // the segment, and on later passes it steps over the length character just read.
        int pntr = -1;
        char length = '\u0011';

        int i = 0;
        String[] result = new String[11];

        setSharedInts(null);

        char[] buf;
        // This is combined with a per-position constant that repeats every seven characters, so
        // position 0 uses 52 ^ 87 = 99 and position 7 uses the same key.
        int xorOffset = 52;

        do {
            pntr ++;
            buf = encoded.substring(pntr, pntr + length).toCharArray();
            for (int j = 0; j < buf.length; j ++) {
                int xor = xorOffset;
                switch (j % 7) {
                    case 0: xor ^= 87; break;
                    case 1: xor ^= 52; break;
                    case 2: xor ^= 78; break;
                    case 3: xor ^= 63; break;
                    case 4: xor ^= 92; break;
                    case 5: xor ^= 114; break;
                    default: xor ^= 31; break;
                }

                buf[j] = (char) (buf[j] ^ xor);
            }

            // The index i keeps counting across both loops, so the second batch fills the array
            // slots after the first batch.
            result[i ++] = new String(buf).intern();

            pntr += length;
            if (pntr >= encoded.length()) {
                break;
            }

            // The character after each segment gives the length of the next segment, taken as its
            // numeric value.
            length = encoded.charAt(pntr);
        } while (true);

        encoded = "";
        pntr = -1;
        length = 10;
        // The second batch has its own starting length and offset, so its position 0 uses 42 ^ 87
        // = 125.
        xorOffset = 42;
        do {
            pntr ++;
            buf = encoded.substring(pntr, pntr + length).toCharArray();
            for (int j = 0; j < buf.length; j ++) {
                int xor = xorOffset;
                switch (j % 7) {
                    case 0: xor ^= 87; break;
                    case 1: xor ^= 52; break;
                    case 2: xor ^= 78; break;
                    case 3: xor ^= 63; break;
                    case 4: xor ^= 92; break;
                    case 5: xor ^= 114; break;
                    default: xor ^= 31; break;
                }

                buf[j] = (char) (buf[j] ^ xor);
            }

            result[i ++] = new String(buf).intern();

            pntr += length;
            if (pntr >= encoded.length()) {
                break;
            }

            length = encoded.charAt(pntr);
        } while (true);

        return result;
    }

    public static String getMessage(String key) {
        try {
            return ResourceBundle.getBundle(MessageManagerLib.class.getName()).getString(key);
        } catch (MissingResourceException e) {
            // A missing key or a missing bundle yields entry 10 instead of an exception.
            return decodedStrings[10];
        }
    }

    public static int mapToCode(String value) {
        int[] sharedInts = getSharedInts();

        // A null value throws here, before any other test.
        int equals = value.equals(decodedStrings[9]) ? 1 : 0;
        if (sharedInts != null) {
            return equals;
        }
        // Entry 9 gives 0, and the remaining entries are tested in a fixed order. Several entries
        // share a code: entries 5, 1 and 9 all give 0, while only entry 0 gives 3, and an
        // unmatched value gives -1.
        if (equals != 0) return 0;
        if (value.equals(decodedStrings[6])) return 1;
        if (value.equals(decodedStrings[5])) return 0;
        if (value.equals(decodedStrings[7])) return 1;
        if (value.equals(decodedStrings[2])) return 2;
        if (value.equals(decodedStrings[0])) return 3;
        if (value.equals(decodedStrings[4])) return 4;
        if (value.equals(decodedStrings[3])) return 2;
        if (value.equals(decodedStrings[1])) return 0;
        if (value.equals(decodedStrings[8])) return 1;
        return -1;
    }

    public static void setSharedInts(int[] sharedInts) {
        MessageManagerLib.sharedInts = sharedInts;
    }

    public static int[] getSharedInts() {
        return sharedInts;
    }
}
