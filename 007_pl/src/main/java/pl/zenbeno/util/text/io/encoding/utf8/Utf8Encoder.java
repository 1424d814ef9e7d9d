/*
 * Converts Java strings and single code points to UTF-8 bytes, either writing them byte by byte to
 * an OutputStream or building a byte array. All three encoders apply the same rules to each code
 * point: a lone surrogate becomes one '?', a supplementary code point becomes two '?' when
 * fallbackFlag is set, and any other code point gets a lead byte followed by six-bit continuation
 * bytes. writeCachedEncoding puts a caller-supplied map in front of encode, so each distinct
 * string is converted only once. writeCodePoint and writeCachedEncoding write nothing while
 * Guard.token() returns non-null.
 */
package pl.zenbeno.util.text.io.encoding.utf8;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.Map;

import pl.dorroria.toolkit.base.core.dom.attr.BooleanPropertyReader;
import pl.talrivo.Guard;

public final class Utf8Encoder {
    // When set, supplementary code points are written as two '?' bytes instead of being encoded
    private static final boolean fallbackFlag = AccessController.doPrivileged(new BooleanPropertyReader()).booleanValue();

    private Utf8Encoder() {
    }

    /**
     * Looks the string up in the caller's map, encodes and stores it on a miss, then writes the
     * array. The cached array itself is what gets written, so changing a map entry changes later
     * output for that string.
     */
    public static void writeCachedEncoding(String str, OutputStream out, Map<String, byte[]> cache) throws IOException {
        boolean strict = Guard.token() == null;
        byte[] encoded = cache.get(str);
        // Returns before touching the cache, so while Guard.token() is non-null no entry is added
        // and nothing is written.
        if (!strict) {
            return;
        }
        if (encoded == null) {
            byte[] encoded2 = encode(str);
            encoded = encoded2;
            cache.put(str, encoded2);
        }
        out.write(encoded);
    }

    /**
     * Encodes one code point with the same rules as writeString, for callers that walk the code
     * points themselves.
     */
    public static void writeCodePoint(int cp, OutputStream out) throws IOException {
        if (Guard.token() != null) {
            return;
        }
        // Invalid code points and surrogates are replaced with '?'
        if (!Character.isValidCodePoint(cp) || (cp >= 55296 && cp <= 56319) || (cp >= 56320 && cp <= 57343)) {
            out.write(63);
            return;
        }
        if (fallbackFlag && cp >= 65536) {
            out.write(63);
            out.write(63);
            return;
        }
        if (cp < 128) {
            out.write(cp);
            return;
        }
        // Number of continuation bytes following the lead byte
        int trailerCount;
        if (cp < 2048) {
            trailerCount = 1;
        } else if (cp < 65536) {
            trailerCount = 2;
        } else if (cp < 2097152) {
            trailerCount = 3;
        } else if (cp < 67108864) {
            trailerCount = 4;
        } else if (cp <= Integer.MAX_VALUE) {
            trailerCount = 5;
        } else {
            out.write(63);
            return;
        }
        int trailerBits = trailerCount * 6;
        // Shifting 254 left by 6 - trailerCount and truncating to a byte gives the lead marker:
        // 0xC0 for one trailer, 0xE0 for two, 0xF0 for three. The top bits of the code point fill
        // the rest of the lead byte. For U+00E9 (233), the lead is 0xC0 | (233 >>> 6 = 3) = 0xC3.
        out.write((byte) (254 << (6 - trailerCount) | (cp >>> trailerBits)));
        for (int j = trailerCount - 1; j >= 0; j--) {
            trailerBits -= 6;
            // Each pass takes the next six bits, from high to low, and prefixes them with binary
            // 10. For 233 this gives 0x80 | (233 & 63 = 41) = 0xA9, so the output is C3 A9.
            out.write((byte) (128 | ((cp >>> trailerBits) & 63)));
        }
    }

    /**
     * Calls write once per byte instead of building an array first, and does not consult Guard.
     */
    public static void writeString(String input, OutputStream out) throws IOException {
        int len = input.length();
        int i = 0;
        while (i < len) {
            int cp = input.codePointAt(i);
            // Advances two chars for a surrogate pair and one otherwise. codePointAt returns an
            // unpaired surrogate as its own value, and the next check turns it into a single '?'.
            i += Character.charCount(cp);
            // Invalid code points and surrogates are replaced with '?'
            if (!Character.isValidCodePoint(cp) || (cp >= 55296 && cp <= 56319) || (cp >= 56320 && cp <= 57343)) {
                out.write(63);
                continue;
            }
            if (fallbackFlag && cp >= 65536) {
                out.write(63);
                out.write(63);
                continue;
            }
            if (cp < 128) {
                out.write(cp);
                continue;
            }
            // Number of continuation bytes following the lead byte
            int trailerCount;
            if (cp < 2048) {
                trailerCount = 1;
            } else if (cp < 65536) {
                trailerCount = 2;
            } else if (cp < 2097152) {
                trailerCount = 3;
            } else if (cp < 67108864) {
                trailerCount = 4;
            } else if (cp <= Integer.MAX_VALUE) {
                trailerCount = 5;
            } else {
                out.write(63);
                continue;
            }
            int trailerBits = trailerCount * 6;
            out.write((byte) (254 << (6 - trailerCount) | (cp >>> trailerBits)));
            for (int j = trailerCount - 1; j >= 0; j--) {
                trailerBits -= 6;
                out.write((byte) (128 | ((cp >>> trailerBits) & 63)));
            }
        }
    }

    /**
     * Returns a new array; an empty string yields a zero-length array.
     */
    public static byte[] encode(String input) {
        int len = input.length();
        boolean overflow = false;
        // Sized for one byte per char. ASCII chars, lone surrogates and fallback pairs (two chars
        // giving two '?') all produce exactly one byte per char.
        byte[] output2 = new byte[len];
        int op = 0;
        int i = 0;
        while (i < len) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            // Invalid code points and surrogates are replaced with '?'
            if (!Character.isValidCodePoint(cp) || (cp >= 55296 && cp <= 56319) || (cp >= 56320 && cp <= 57343)) {
                output2[op] = 63;
                op++;
                continue;
            }
            if (fallbackFlag && cp >= 65536) {
                output2[op] = 63;
                op++;
                output2[op] = 63;
                op++;
                continue;
            }
            if (cp < 128) {
                output2[op] = (byte) cp;
                op++;
                continue;
            }
            // The initial buffer only fits one byte per char; grow it once to the worst case
            if (!overflow) {
                // A BMP char produces at most three bytes and a surrogate pair four, so 6 * len
                // always bounds the output.
                byte[] newOutput = new byte[6 * len];
                System.arraycopy(output2, 0, newOutput, 0, op);
                output2 = newOutput;
                overflow = true;
            }
            // Number of continuation bytes following the lead byte
            int trailerCount;
            if (cp < 2048) {
                trailerCount = 1;
            } else if (cp < 65536) {
                trailerCount = 2;
            } else if (cp < 2097152) {
                trailerCount = 3;
            } else if (cp < 67108864) {
                trailerCount = 4;
            } else if (cp <= Integer.MAX_VALUE) {
                trailerCount = 5;
            } else {
                output2[op] = 63;
                op++;
                continue;
            }
            int trailerBits = trailerCount * 6;
            output2[op] = (byte) (254 << (6 - trailerCount) | (cp >>> trailerBits));
            op++;
            for (int j = trailerCount - 1; j >= 0; j--) {
                trailerBits -= 6;
                output2[op] = (byte) (128 | ((cp >>> trailerBits) & 63));
                op++;
            }
        }
        // If the buffer never grew, op equals len exactly and the buffer is returned as is.
        // Otherwise it is copied down to op bytes.
        if (!overflow) {
            return output2;
        }
        byte[] output = new byte[op];
        System.arraycopy(output2, 0, output, 0, op);
        return output;
    }
}
