/*
 * Holds one public string constant, set once at class load by XOR-ing each character of a literal
 * with a key chosen by its position, then interning the result.
 */
package pl.com.galmelix.crypto.library.archive;

public class Constants {
    public static final String text;

    static {
        char[] chars = "".toCharArray();
        // Each character is XOR-masked with a five-value key cycle.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on i % 5, so positions 0 and 5 both use 34 and position 7 uses
            // 91.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal strings elsewhere share one object.
        text = new String(chars).intern();
    }
}
