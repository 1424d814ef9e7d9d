/*
 * Measures the time elapsed since a given Instant and formats it in seconds, using a format text
 * built once in the static block. It also keeps a shared static flag, set to 74 during class load,
 * which other classes read through getFlag and getCode to choose code paths.
 */
package pl.com.galmelix.cache;

import java.time.Duration;
import java.time.Instant;

public class ElapsedTimer {

    private static int flag;

    private static final String elapsedFormat;

    // The format text is stored XOR-encoded and decoded at class load.
    static {
        // The flag is set before the format is decoded. From then on getCode returns 0 unless some
        // caller later calls setFlag(0), which makes it return 68.
        setFlag(74);
        elapsedFormat = decode("", 61);
    }

    public static String formatElapsed(Instant start) {
        Duration duration = Duration.between(start, Instant.now());
        long l = duration.toMillis();
        // Converts whole milliseconds to fractional seconds, for example 1500 ms becomes 1.5f, and
        // this float is the single argument passed to the format.
        float secs = (float) l/(1000f);
        String formatted = String.format(elapsedFormat, secs);
        return formatted;
    }

    public static void setFlag(int flag) {
        ElapsedTimer.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    public static int getCode() {

        return (getFlag() == 0 ? 68 : 0);
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        do {
            // Each character is XORed with the key combined with a position-dependent mask, so
            // applying the same operation again with the same key restores the input.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    private static int mask(int pos) {
        // The mask repeats every 7 positions, so positions 0, 7 and 14 all use 44.
        switch (pos % 7) {
            case 0:
                return 44;
            case 1:
                return 115;
            case 2:
                return 61;
            case 3:
                return 12;
            case 4:
                return 19;
            case 5:
                return 123;
            default:
                return 46;
        }
    }

}
