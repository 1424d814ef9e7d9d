/*
 * Holds one constant, VALUE, which is computed once at class initialization by XORing each char of
 * a literal with 79 combined with a seven-entry mask chosen by position.
 */
package pl.com.galmelix.xml.model2;

/**
 * Holds a single decoded string constant.
 */
public class Strings {

    public static final String VALUE;

    // decodes the XOR-masked constant
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 39;
                    break;
            }
            // Position 0 uses 79 ^ 5 = 74, and positions 7, 14 and so on reuse that same mask.
            chars[index] = (char) (chars[index] ^ (79 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes VALUE the pooled canonical instance, so it is identical to any other
        // interned equal string.
        VALUE = new String(chars).intern();
    }
}
