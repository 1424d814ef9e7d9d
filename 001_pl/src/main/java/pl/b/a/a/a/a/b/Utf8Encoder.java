/*
 * Converts Java strings or single code points into UTF-8 bytes, either streamed to an OutputStream
 * or returned as an array. All four public methods share the same branch logic and the static
 * useReplacement flag: invalid values and lone surrogates become one '?', ASCII is copied as is,
 * and other values get a lead byte plus six-bit continuation bytes. writeCached memoizes encode
 * results in a map the caller supplies. writeCached and writeCodePoint write only when
 * Guard.token() returns null; writeString and encode have no such check.
 */
package pl.b.a.a.a.a.b;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.Map;

import pl.dorroria.toolkit.base.core.dom.attr.BooleanPropertyReader;
import pl.talrivo.Guard;

public final class Utf8Encoder {
    // when set, code points above the BMP are written as two '?' bytes
    private static final boolean useReplacement = AccessController.doPrivileged(new BooleanPropertyReader()).booleanValue();

    private Utf8Encoder() {
    }

    /**
     * Looks up the encoded bytes for str in the caller's map and encodes and stores them on a
     * miss, so repeated strings are encoded once per map.
     */
    public static void writeCached(String str, OutputStream outputStream, Map<String, byte[]> map) throws IOException {
        // token ends up non-null only when Guard.token() returns null; otherwise the method
        // returns after the map lookup and writes nothing.
        String token = Guard.token() == null ? "" : null;
        byte[] bytes = map.get(str);
        if (token == null) {
            return;
        }
        // A missing key and a key mapped to null both lead here and store a freshly encoded array.
        if (bytes == null) {
            bytes = encode(str);
            map.put(str, bytes);
        }
        outputStream.write(bytes);
    }

    /**
     * Writes one code point with the same rules as writeString, but only when Guard.token()
     * returns null.
     */
    public static void writeCodePoint(int codePoint, OutputStream outputStream) throws IOException {
        String token = Guard.token() == null ? "" : null;
        if (token == null) {
            return;
        }
        // invalid code points and lone surrogates become '?'
        if (!Character.isValidCodePoint(codePoint) || (codePoint >= 55296 && codePoint <= 57343)) {
            outputStream.write(63);
            return;
        }
        if (useReplacement && codePoint >= 65536) {
            outputStream.write(63);
            outputStream.write(63);
            return;
        }
        // Below 128 the single byte equals the code point.
        if (codePoint < 128) {
            outputStream.write(codePoint);
            return;
        }
        // Number of continuation bytes by range: under 2048 needs one, under 65536 two, and the
        // rest of the valid range up to 1114111 three.
        int continuationCount;
        if (codePoint < 2048) {
            continuationCount = 1;
        } else if (codePoint < 65536) {
            continuationCount = 2;
        } else if (codePoint < 2097152) {
            continuationCount = 3;
        } else if (codePoint < 67108864) {
            continuationCount = 4;
        } else if (codePoint <= Integer.MAX_VALUE) {
            continuationCount = 5;
        } else {
            outputStream.write(63);
            return;
        }
        int shift = 6 * continuationCount;
        // lead byte: length marker bits followed by the highest payload bits
        outputStream.write((byte) (254 << 6 - continuationCount | codePoint >>> shift));
        for (int remaining = continuationCount - 1; remaining >= 0; remaining--) {
            shift -= 6;
            // Each continuation carries the next six bits under a 10 prefix; for 233 the last one
            // is 0x80 | 41 = 0xA9, giving C3 A9.
            outputStream.write((byte) (0x80 | codePoint >>> shift & 0x3f));
        }
    }

    public static void writeString(String str, OutputStream outputStream) throws IOException {
        int length = str.length();
        int i = 0;
        while (i < length) {
            // A lone surrogate char comes back as its own value with a char count of one, so it
            // reaches the '?' branch.
            int codePoint = str.codePointAt(i);
            i += Character.charCount(codePoint);
            // invalid code points and lone surrogates become '?'
            if (!Character.isValidCodePoint(codePoint) || (codePoint >= 55296 && codePoint <= 57343)) {
                outputStream.write(63);
                continue;
            }
            if (useReplacement && codePoint >= 65536) {
                outputStream.write(63);
                outputStream.write(63);
                continue;
            }
            if (codePoint < 128) {
                outputStream.write(codePoint);
                continue;
            }
            int continuationCount;
            if (codePoint < 2048) {
                continuationCount = 1;
            } else if (codePoint < 65536) {
                continuationCount = 2;
            } else if (codePoint < 2097152) {
                continuationCount = 3;
            } else if (codePoint < 67108864) {
                continuationCount = 4;
            } else if (codePoint <= Integer.MAX_VALUE) {
                continuationCount = 5;
            } else {
                outputStream.write(63);
                continue;
            }
            int shift = 6 * continuationCount;
            // lead byte: length marker bits followed by the highest payload bits
            outputStream.write((byte) (254 << 6 - continuationCount | codePoint >>> shift));
            for (int remaining = continuationCount - 1; remaining >= 0; remaining--) {
                shift -= 6;
                outputStream.write((byte) (0x80 | codePoint >>> shift & 0x3f));
            }
        }
    }

    /**
     * Returns the encoded bytes as a new array; an empty string gives an empty array.
     */
    public static byte[] encode(String str) {
        int length = str.length();
        boolean expanded = false;
        // Until the first multi-byte sequence, each char yields exactly one byte (ASCII, lone
        // surrogate) or a pair yields two '?', so pos never passes length.
        byte[] bytes = new byte[length];
        int pos = 0;
        int i = 0;
        while (i < length) {
            int codePoint = str.codePointAt(i);
            i += Character.charCount(codePoint);
            // invalid code points and lone surrogates become '?'
            if (!Character.isValidCodePoint(codePoint) || (codePoint >= 55296 && codePoint <= 57343)) {
                bytes[pos++] = 63;
                continue;
            }
            if (useReplacement && codePoint >= 65536) {
                bytes[pos++] = 63;
                bytes[pos++] = 63;
                continue;
            }
            if (codePoint < 128) {
                bytes[pos++] = (byte) codePoint;
                continue;
            }
            // the first multi-byte sequence switches to a buffer large enough for any input
            if (!expanded) {
                // Six bytes per char is more than enough, since one char needs at most three bytes
                // and a pair at most four.
                byte[] larger = new byte[6 * length];
                System.arraycopy(bytes, 0, larger, 0, pos);
                bytes = larger;
                expanded = true;
            }
            int continuationCount;
            if (codePoint < 2048) {
                continuationCount = 1;
            } else if (codePoint < 65536) {
                continuationCount = 2;
            } else if (codePoint < 2097152) {
                continuationCount = 3;
            } else if (codePoint < 67108864) {
                continuationCount = 4;
            } else if (codePoint <= Integer.MAX_VALUE) {
                continuationCount = 5;
            } else {
                bytes[pos++] = 63;
                continue;
            }
            int shift = 6 * continuationCount;
            // lead byte: length marker bits followed by the highest payload bits
            bytes[pos++] = (byte) (254 << 6 - continuationCount | codePoint >>> shift);
            for (int remaining = continuationCount - 1; remaining >= 0; remaining--) {
                shift -= 6;
                bytes[pos++] = (byte) (0x80 | codePoint >>> shift & 0x3f);
            }
        }
        // Without expansion pos equals length, so the array is already exact.
        if (!expanded) {
            return bytes;
        }
        byte[] trimmed = new byte[pos];
        System.arraycopy(bytes, 0, trimmed, 0, pos);
        return trimmed;
    }
}
