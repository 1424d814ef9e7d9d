/*
 * Accepts a file name when its lower-cased form matches a regular expression that the static block
 * builds at class load by XORing each constant char with a position-based key.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

class PatternFileFilter implements FilenameFilter {
    private final static String pattern;

    static {
        // decodes the obfuscated pattern constant
        char[] tmp = "".toCharArray();
        int i = 0;
        do {
            int key = switch (i % 7) {
                case 0 -> 0x60;
                case 1 -> 0x38;
                case 2 -> 0x1B;
                case 3 -> 0x06;
                case 4 -> 0x04;
                case 5 -> 0x27;
                default -> 0x46;
            };
            tmp[i] = (char)(tmp[i] ^ (0x45 ^ key));
            i++;
        } while (i < tmp.length);
        pattern = new String(tmp).intern();
    }

    public boolean accept(File dir, String name) {
        // String.matches needs the whole name to fit the pattern, not just part of it.
        return name.toLowerCase().matches(pattern);
    }
}
