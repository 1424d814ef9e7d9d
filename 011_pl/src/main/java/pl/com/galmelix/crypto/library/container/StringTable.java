/*
 * Exposes one public constant, text, produced once when the class loads by XOR-ing each char of a
 * literal with a mask that depends on the char's index modulo 7.
 */
package pl.com.galmelix.crypto.library.container;

public class StringTable {
    public static final String text;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // each char is XOR-ed with 78 and a key cycling over 7 values
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 66;
                    break;
                case 4:
                    key = 58;
                    break;
                case 5:
                    key = 123;
                    break;
                default:
                    key = 49;
                    break;
            }
            // The mask is 78 ^ key, so chars at indices 0, 7, 14 and so on are XOR-ed with 78 ^ 97
            // = 47, and the same char changes differently at different positions.
            chars[index] = (char) (chars[index] ^ (78 ^ key));
            index++;
        } while (index < length);
        text = new String(chars).intern();
    }
}
