/*
 * Filters file names by a regular expression decoded once, when the class loads, from an
 * XOR-encoded string. accept lowercases the name and requires the whole name to match the pattern;
 * the directory argument is not used.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.FilenameFilter;

final class PatternFileFilter implements FilenameFilter {
    private static final String pattern;

    public final boolean accept(final File file, final String name) {
        return name.toLowerCase().matches(PatternFileFilter.pattern);
    }

    static {
        // the pattern is stored XOR-encoded with a repeating seven-value key
        final char[] charArray = "".toCharArray();
        int n = 0;
        do {
            final int key;
            switch (n % 7) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 22;
                    break;
                case 4:
                    key = 100;
                    break;
                case 5:
                    key = 42;
                    break;
                default:
                    key = 70;
                    break;
            }
            // Each char is XORed with 63 ^ key, the key picked by position modulo 7 from the
            // switch; applying the same XOR twice gives back the input.
            charArray[n] = (char) (charArray[n] ^ (63 ^ key));
            ++n;
        } while (n < charArray.length);
        // String.matches compiles this pattern again on every accept call.
        pattern = new String(charArray).intern();
    }
}
