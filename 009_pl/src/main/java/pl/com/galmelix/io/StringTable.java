/*
 * Builds nine public string constants once, when the class is initialised, by reversing a
 * character-wise XOR over encoded text. Each decoded chunk fills one slot of a nine-slot array,
 * and the text fields are then taken from that array in a shuffled order, so a field's number does
 * not match its slot.
 */
package pl.com.galmelix.io;

public class StringTable {
    public static final String text1;
    public static final String text2;
    public static final String text3;
    public static final String text4;
    public static final String text5;
    public static final String text6;
    public static final String text7;
    public static final String text8;
    public static final String text9;
    static {
        // decode the obfuscated string constants
        String[] data = new String[9];
        int index = 0;
        String encrypted = "";
        int cryptoCount = "".length();
        // Length of the first chunk; after each chunk, the character that follows it gives the
        // length of the next one.
        char cryptoKey = 6;
        int i = -1;
        // Each character is XORed with salt ^ mask, where mask repeats every seven positions
        // within a chunk; salt changes for the second pass.
        int salt = 29;
        boolean lastPart = false;
        while (true) {
            i++;
            String chunk = encrypted.substring(i, i + cryptoKey);
            char[] dataChar = chunk.toCharArray();
            int id = 0;
            do {
                int mask;
                switch (id % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                dataChar[id] = (char) (dataChar[id] ^ (salt ^ mask));
                id++;
            } while (id < dataChar.length);
            data[index++] = new String(dataChar).intern();
            // Skips past the chunk and, if encoded text remains, reads the next chunk length from
            // it; otherwise the pass ends.
            if ((i += cryptoKey) < cryptoCount) {
                cryptoKey = encrypted.charAt(i);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Sets up the second and final pass, with its own text, a first chunk length of 8 and
            // a salt of 90; its results keep filling the same array after the first pass's
            // entries.
            encrypted = "";
            cryptoCount = "".length();
            cryptoKey = 8;
            i = -1;
            salt = 90;
            lastPart = true;
        }
        text1 = data[6];
        text2 = data[8];
        text3 = data[1];
        text4 = data[2];
        text5 = data[3];
        text6 = data[5];
        text7 = data[7];
        text8 = data[0];
        text9 = data[4];
    }
}
