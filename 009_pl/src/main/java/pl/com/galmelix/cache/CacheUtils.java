/*
 * Formats the time elapsed since a given instant as seconds, using a format string decoded once at
 * class load. It also holds a static string array that other classes read through getStrings to
 * choose their ordinary path.
 */
package pl.com.galmelix.cache;

import java.time.Duration;
import java.time.Instant;

public class CacheUtils {
    private static String[] strings;

    private static final String format;

    public CacheUtils() {
        super();
    }

    // Builds the format string from its encoded constant at class load.
    static {
        // Starts the shared array as null; ResourceCache and others treat a null array as their
        // ordinary case.
        CacheUtils.setStrings(null);

        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 119;
                    break;
            }
            // Each character is XORed with 102 combined with a mask picked by its position modulo
            // 7, so the masks repeat every seven characters.
            chars[index] = (char) (chars[index] ^ (102 ^ mask));
            index++;
        } while (index < chars.length);

        format = new String(chars).intern();
    }

    public static String formatElapsed(Instant start) {
        Instant end = Instant.now();
        Duration timeElapsed = Duration.between(start, end);
        long millis = timeElapsed.toMillis();
        // Dividing as float keeps fractional seconds, e.g. 1500 ms becomes 1.5 for the format.
        return String.format(format, ((float) millis) / 1000);
    }

    public static void setStrings(String[] strings) {
        CacheUtils.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

}
