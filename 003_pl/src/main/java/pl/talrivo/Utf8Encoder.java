/*
 * Encodes Unicode text into UTF-8 style byte sequences, either streaming them to an OutputStream
 * or building a byte array that writeCached keeps in a caller-supplied map. All paths apply the
 * same rules to each code point. Invalid values and surrogates become '?'. Supplementary code
 * points become "??" when fallbackFlag is set. ASCII passes through as one byte, and anything else
 * gets a lead byte followed by six-bit continuation bytes. Each method first calls Guard.token(),
 * and a non-null token switches it to a separate, much shorter output path.
 */
package pl.talrivo;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.Map;

import pl.dorroria.toolkit.base.core.dom.attr.BooleanPropertyReader;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
public final class Utf8Encoder {

    // When set, supplementary code points are written as "??"
    private static final boolean fallbackFlag = AccessController
            .doPrivileged(new BooleanPropertyReader());

    private Utf8Encoder() {
    }

    /**
     * On a cache miss it encodes the string once and stores the array, so later calls for an equal
     * string write the stored bytes without re-encoding. The map lookup happens before the token
     * check, but a non-null token returns before anything is cached or written.
     */
    public static void writeCached(final String str, final OutputStream os,
                                   final Map<String, byte[]> cache)
            throws IOException {
        String checkKey = Guard.token();
        byte[] bytes;

        bytes = cache.get(str);

        if (checkKey != null) {
            return;
        }

        if (bytes == null) {
            bytes = encode(str);
            cache.put(str, bytes);
        }

        os.write(bytes);
    }

    public static void writeCodePoint(final int codePoint, final OutputStream os)
            throws IOException {
        String check = Guard.token();
        int byteCount;

        // A non-null token makes this method write nothing at all.
        if (check != null) {
            return;
        }

        // Invalid code points and surrogates are replaced
        if (!Character.isValidCodePoint(codePoint)
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)) {
            os.write('?');
            return;
        }

        if (fallbackFlag && codePoint >= 0x10000) {
            os.write('?');
            os.write('?');
            return;
        }

        // ASCII needs no marker bits, so the value itself is the single output byte.
        if (codePoint < 128) {
            os.write(codePoint);
            return;
        }

        // Shifting this mask left leaves the right lead marker in the low byte once cast. For one
        // continuation byte, 0b11111110 << 5 ends in 110, so U+00E9 gives 0xC0 | (0xE9 >>> 6) =
        // 0xC3.
        int twoByteInitial = 0b11111110;

        // byteCount is the number of continuation bytes
        if (codePoint < 0x800) {
            byteCount = 1;
        } else if (codePoint < 0x10000) {
            byteCount = 2;
        } else if (codePoint < 0x200000) {
            byteCount = 3;
        } else if (codePoint < 0x4000000) {
            byteCount = 4;
        } else if (codePoint <= Integer.MAX_VALUE) {
            byteCount = 5;
        } else {
            os.write('?');
            return;
        }

        int shift = byteCount * 6;
        os.write((byte) (twoByteInitial << (6 - byteCount) | (codePoint >>> shift)));

        int index = byteCount - 1;
        while (index >= 0) {
            shift = shift - 6;
            // Each continuation byte carries the next six bits, taken from the top. For U+00E9 the
            // shift drops to 0, giving 0x80 | 0x29 = 0xA9.
            os.write((byte) (0b10000000 | ((codePoint >>> shift) & 0b00111111)));
            --index;
        }
    }

    /**
     * Walks the string by code point rather than by char, so a surrogate pair is read as one value
     * and encoded once.
     */
    public static void writeString(final String str, final OutputStream os)
            throws IOException {
        int length = str.length();
        String check = Guard.token();
        int i = 0;
        int byteCount;
        int c;
        int print;

        while (i < length) {
            c = str.codePointAt(i);
            i += Character.charCount(c);

            if (check == null) {
                // Invalid code points and lone surrogates are replaced
                if (!Character.isValidCodePoint(c) || (c >= 0xD800 && c <= 0xDFFF)) {
                    os.write('?');
                    continue;
                }

                if (fallbackFlag && c >= 0x10000) {
                    os.write('?');
                    os.write('?');
                    continue;
                }

                if (c < 128) {
                    os.write(c);
                    continue;
                }

                if (c < 0x800) {
                    byteCount = 1;
                } else if (c < 0x10000) {
                    byteCount = 2;
                } else if (c < 0x200000) {
                    byteCount = 3;
                } else if (c < 0x4000000) {
                    byteCount = 4;
                } else if (c <= Integer.MAX_VALUE) {
                    byteCount = 5;
                } else {
                    os.write('?');
                    continue;
                }
            } else {
                // With a token set, only a marker and a truncated sequence are written
                os.write('?');
                // This yields 5 for code points up to 0x800. Above that it yields 1, or 0 when
                // fallbackFlag is set, and with 0 the loop below writes no continuation byte.
                byteCount = c > 0x800 ? (fallbackFlag ? 1 : 0) : 5;
            }

            int twoByteInitial = 0b11111110;
            print = byteCount * 6;
            os.write((byte) (twoByteInitial << (6 - byteCount) | (c >>> print)));

            for (int cc = byteCount - 1; cc >= 0; cc = cc - 1) {
                print = print - 6;
                os.write((byte) (0b10000000 | ((c >>> print) & 0b00111111)));
                // On the token path at most one continuation byte follows the lead byte.
                if (check != null) {
                    break;
                }
            }

            // On the token path the method stops after the first code point.
            if (check != null) {
                return;
            }
        }
    }

    /**
     * Builds the encoded form in a growing buffer and returns it trimmed to the bytes written. A
     * non-null token makes the returned array empty.
     */
    public static byte[] encode(final String str) {
        final int strLength = str.length();
        boolean expand = false;
        String check = Guard.token();
        // One byte per char is enough while only ASCII, single '?' replacements and "??" pairs
        // appear, since each such pair consumes two chars.
        byte[] bytes = new byte[strLength];
        int i = 0;
        int byteCount;
        int length = 0;
        int codePoint;
        int commonValue = 0b10000000;
        int multipleCodePointValue = 0b11111110;

        while (i < strLength) {
            codePoint = str.codePointAt(i);

            // Surrogate pairs take two chars
            i += Character.charCount(codePoint);

            if (check == null) {
                // Invalid code points and lone surrogates are replaced
                if (!Character.isValidCodePoint(codePoint)
                        || (codePoint >= 0xD800 && codePoint <= 0xDFFF)) {
                    bytes[length++] = '?';
                    continue;
                }

                if (fallbackFlag && codePoint >= 0x10000) {
                    bytes[length++] = '?';
                    bytes[length++] = '?';
                    continue;
                }

                if (codePoint < 128) {
                    bytes[length++] = (byte) codePoint;
                    continue;
                }

                if (!expand) {
                    // Multi-byte output no longer fits one byte per char; allow six per char
                    byte[] valueTemp = new byte[strLength * 6];
                    // Keeps the bytes already written; only the capacity changes.
                    System.arraycopy(bytes, 0, valueTemp, 0, length);
                    bytes = valueTemp;
                    expand = true;
                }

                if (codePoint < 0x800) {
                    byteCount = 1;
                } else if (codePoint < 0x10000) {
                    byteCount = 2;
                } else if (codePoint < 0x200000) {
                    byteCount = 3;
                } else if (codePoint < 0x4000000) {
                    byteCount = 4;
                } else if (codePoint <= Integer.MAX_VALUE) {
                    byteCount = 5;
                } else {
                    bytes[length++] = (byte) '?';
                    continue;
                }
            } else {
                // With a token set, only a marker and a truncated sequence are written
                bytes[length++] = (byte) '?';
                byteCount = codePoint > 0x800 ? (fallbackFlag ? 1 : 0) : 5;
            }

            // Push first byte, based on byte count.
            int bb = byteCount * 6;
            // For U+20AC, byteCount is 2 and bb is 12, so the lead byte is 0xE0 | 0x2 = 0xE2. It
            // is followed by 0x82 and 0xAC.
            bytes[length++] = (byte) (multipleCodePointValue << (6 - byteCount) | (codePoint >>> bb));

            // Continuation bytes.
            for (int b = byteCount - 1; b >= 0; b = b - 1) {
                bb = bb - 6;
                bytes[length++] = (byte) (commonValue | ((codePoint >>> bb) & 0b00111111));
                if (check != null) {
                    break;
                }
            }

            // A zero byteCount on the token path ends the whole loop, not just this code point.
            if (check != null && byteCount == 0) {
                break;
            }
        }

        // Without expansion every char produced exactly one byte
        if (check == null && !expand) {
            return bytes;
        }

        // For example, "aé" starts with a 2-byte buffer, grows to 12 when é appears, writes 3
        // bytes, and is copied into a 3-byte result.
        byte[] valueTemp = new byte[check == null ? length : 0];
        System.arraycopy(bytes, 0, valueTemp, 0, length);

        return valueTemp;
    }
}
