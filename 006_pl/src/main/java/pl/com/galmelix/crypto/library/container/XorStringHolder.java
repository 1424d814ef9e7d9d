package pl.com.galmelix.crypto.library.container;

public class XorStringHolder {
    private static final int[] MASKS = {110, 86, 95, 70, 111, 100, 55};

    public static final String decodedText;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // XOR each character with the key combined with a rotating mask
        do {
            chars[i] ^= 81 ^ MASKS[i % 7];
            i++;
        } while (i < chars.length);
        decodedText = new String(chars).intern();
    }
}
