/*
 * Holds formatting constants fixed once at class load: a buffer size, a date format built from an
 * unpacked pattern, and prefix and suffix strings that take values from CryptoConfig. The static
 * block unpacks two masked strings with the same length-prefixed scheme as CryptoEngine, but with
 * its own XOR base and key cycle.
 */
package pl.com.galmelix.crypto.common.utils.engine;

import java.text.SimpleDateFormat;

import pl.com.galmelix.config.crypto.CryptoConfig;

public class FormatConstants {

    /**
     * A private constructor keeps callers from instantiating this holder of static members.
     */
    private FormatConstants() {
    }

    /**
     * 1024 shifted left by 5 gives 32768.
     */
    public static final int bufferSize = 1024 << 5;

    /**
     * SimpleDateFormat is not thread-safe, so threads sharing this one instance must synchronize
     * around format and parse.
     */
    public static final SimpleDateFormat dateFormat;

    public static final String prefix;

    public static final String suffix;

    static {
        String[] strings = unpack("", '\u0015', 2);
        dateFormat = new SimpleDateFormat(strings[0]);
        // CryptoConfig is read only here, so later changes to its prefix or suffix do not reach
        // these fields.
        prefix = strings[1] + CryptoConfig.getPrefix();
        suffix = CryptoConfig.getSuffix();
    }

    // Splits the packed table into its length-prefixed parts and unmasks each one
    private static String[] unpack(String packed, char firstLength, int count) {
        String[] result = new String[count];
        int index = 0;
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] data = packed.substring(start, start + length).toCharArray();
            int i = 0;
            do {
                data[i] ^= 81 ^ mask(i);
                i++;
            } while (i < data.length);
            result[index++] = new String(data).intern();
            start += length;
            if (start >= packed.length()) {
                return result;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    private static int mask(int i) {
        switch (i % 7) {
            case 0:
                return 125;
            case 1:
                return 118;
            case 2:
                return 15;
            case 3:
                return 41;
            case 4:
                return 30;
            case 5:
                return 28;
            default:
                return 61;
        }
    }
}
