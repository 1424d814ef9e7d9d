/*
 * Exposes one string built once at class load: each character of a literal is XORed with 107
 * combined with a key chosen by its position modulo 7, and the result is interned.
 */
package pl.com.galmelix.crypto.library.archive;

public class StringDecoder
{
    public static final String str;
    
    static {
        char[] array = "".toCharArray();
        int n = 0;
        // the first character is always decoded, the rest while in range
        do {
            int key;
            switch (n % 7) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 64;
                    break;
                case 5:
                    key = 7;
                    break;
                default:
                    key = 124;
                    break;
            }
            array[n] = (char) (array[n] ^ (107 ^ key));
            n++;
        } while (n < array.length);
        // Interning means equal interned strings elsewhere share this instance, so == comparisons
        // between them hold.
        str = new String(array).intern();
    }
}
