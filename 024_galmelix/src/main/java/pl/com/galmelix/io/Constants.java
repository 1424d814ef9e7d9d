/*
 * Holds nine string constants that a static block fills once, when the class is initialised. The
 * block XOR-transforms length-prefixed segments from two packed tables, then assigns the results
 * to the fields in a fixed, non-sequential order. Reading any one field runs the block, so all
 * nine become available together.
 */
package pl.com.galmelix.io;

public class Constants {

    public static final String textA;
    public static final String textB;
    public static final String textC;
    public static final String textD;
    public static final String textE;
    public static final String textF;
    public static final String textG;
    public static final String textH;
    public static final String textI;

    // decodes the obfuscated string tables
    static {
        // Nine slots match the nine fields. The slot index keeps counting across both tables, so
        // the second table continues at the slot where the first stopped.
        String[] slots = new String[9];
        int slot = 0;
        String text = "";
        int n = text.length();
        // Only the first segment's length is given here. Each later length is the character just
        // after the previous segment, so the cursor k always sits one before a segment's text.
        char p = '\f';
        int k = -1;
        // The base is mixed into every per-position key, so the same position key gives a
        // different mask in each table.
        int base = 25;
        boolean secondTable = false;
        while (true) {
            k++;
            char[] b = text.substring(k, k + p).toCharArray();
            int l = 0;
            do {
                int key;
                // The key repeats every seven character positions and restarts at position zero
                // for each segment.
                switch (l % 7) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 121;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 17;
                        break;
                }
                // XOR with (base ^ key) is its own inverse, so applying the same mask again would
                // give back the stored characters.
                b[l] = (char) (b[l] ^ (base ^ key));
                l++;
            } while (l < b.length);
            slots[slot++] = new String(b).intern();
            if ((k += p) < n) {
                p = text.charAt(k);
                continue;
            }
            // When the second table runs out, the loop ends. When the first one runs out, the loop
            // instead swaps in the second text, its first length and its base, and resets the
            // cursor to -1.
            if (secondTable) {
                break;
            }
            secondTable = true;
            text = "";
            n = text.length();
            p = '\u0010';
            k = -1;
            base = 17;
        }
        // Slots go to fields in a shuffled order, so a field's letter does not match its slot
        // index; for example, textD takes slot 7.
        textD = slots[7];
        textG = slots[8];
        textB = slots[0];
        textH = slots[6];
        textI = slots[1];
        textA = slots[3];
        textF = slots[2];
        textC = slots[4];
        textE = slots[5];
    }
}
