/*
 * Encodes Java strings and single code points as UTF-8 bytes, written either to an OutputStream or
 * into a new byte array. Every path applies the same per-code-point rules: invalid code points and
 * lone surrogates become '?', supplementary code points become "??" when useReplacement is set,
 * values below 128 take one byte, and larger values take a lead byte plus continuation bytes. The
 * stream writers return without output while EncoderFlags reports the encoder disabled.
 * writeCached memoizes encodeToBytes results in a caller-supplied map.
 */
package pl.alvotec.utf8;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AccessController;
import java.util.Map;

import pl.dorroria.toolkit.base.core.dom.attr.BooleanPropertyReader;

public final class Utf8Encoder
{
    // when set, supplementary code points are written as "??" instead of being encoded
    private static final boolean useReplacement = 
            AccessController.doPrivileged(new BooleanPropertyReader()).booleanValue();

    private Utf8Encoder() { }

    /**
     * Looks up str in the caller's map, encodes with encodeToBytes only on a miss, stores the
     * result, and writes the cached array to the stream in one call.
     */
    public static void writeCached(String str, OutputStream baos, Map<String, byte[]> cache) throws IOException
    {
        boolean disabled = EncoderFlags.isDisabled();
        byte[] bytes = cache.get(str);
        // The lookup has already happened, but a disabled encoder returns here, so nothing is
        // written and no new entry is added to the cache.
        if (disabled)
        {
            return;
        }
        if (bytes == null)
        {
            bytes = Utf8Encoder.encodeToBytes(str);
            cache.put(str, bytes);
        }
        baos.write(bytes);
    }

    /**
     * Writes the UTF-8 bytes of a single code point to the stream, one byte per OutputStream.write
     * call.
     */
    public static void writeCodePoint(int codePoint, OutputStream baos) throws IOException
    {
        boolean disabled = EncoderFlags.isDisabled();
        if (disabled)
        {
            return;
        }
        // invalid code points and lone surrogates become '?'
        if (!Character.isValidCodePoint(codePoint)
                || (codePoint >= 55296 && codePoint <= 56319)
                || (codePoint >= 56320 && codePoint <= 57343))
        {
            baos.write(63);
            return;
        }
        // Each supplementary code point yields exactly two bytes of 63 in this mode.
        if (useReplacement && codePoint >= 65536)
        {
            baos.write(63);
            baos.write(63);
            return;
        }
        // ASCII values are written unchanged as one byte.
        if (codePoint < 128)
        {
            baos.write(codePoint);
            return;
        }
        // number of continuation bytes
        int count;
        if (codePoint < 2048)
        {
            count = 1;
        }
        else if (codePoint < 65536)
        {
            count = 2;
        }
        else if (codePoint < 2097152)
        {
            count = 3;
        }
        else if (codePoint < 67108864)
        {
            count = 4;
        }
        else if (codePoint <= Integer.MAX_VALUE)
        {
            count = 5;
        }
        else
        {
            baos.write(63);
            return;
        }
        // lead byte: length prefix bits followed by the high bits of the code point
        int shift = 6 * count;
        // The shifted 254 supplies the length-prefix bits, and the cast keeps only the low 8 bits.
        // For é (233), count is 1 and shift is 6: 254 << 5 is 0x1FC0, 233 >>> 6 is 3, and the cast
        // gives 0xC3.
        baos.write((byte) (254 << 6 - count | codePoint >>> shift));
        for (int j = count - 1; j >= 0; j--)
        {
            shift -= 6;
            // Each continuation byte takes the next 6 bits, high to low. For é, shift becomes 0
            // and 0x80 | (233 & 0x3f) gives 0xA9, so the full encoding is C3 A9.
            baos.write((byte) (0x80 | codePoint >>> shift & 0x3f));
        }
    }

    /**
     * Streams a whole string, applying the same per-code-point rules as writeCodePoint.
     */
    public static void writeString(String in, OutputStream baos) throws IOException
    {
        boolean disabled = EncoderFlags.isDisabled();
        int length = in.length();
        int k = 0;
        if (disabled)
        {
            return;
        }
        while (k < length)
        {
            int i = in.codePointAt(k);
            k += Character.charCount(i);
            // invalid code points and lone surrogates become '?'
            if (!Character.isValidCodePoint(i)
                    || (i >= 55296 && i <= 56319)
                    || (i >= 56320 && i <= 57343))
            {
                baos.write(63);
                continue;
            }
            if (useReplacement && i >= 65536)
            {
                baos.write(63);
                baos.write(63);
                continue;
            }
            if (i < 128)
            {
                baos.write(i);
                continue;
            }
            // number of continuation bytes
            int l;
            if (i < 2048)
            {
                l = 1;
            }
            else if (i < 65536)
            {
                l = 2;
            }
            else if (i < 2097152)
            {
                l = 3;
            }
            else if (i < 67108864)
            {
                l = 4;
            }
            else if (i <= Integer.MAX_VALUE)
            {
                l = 5;
            }
            else
            {
                baos.write(63);
                continue;
            }
            // lead byte: length prefix bits followed by the high bits of the code point
            int shift = 6 * l;
            baos.write((byte) (254 << 6 - l | i >>> shift));
            for (int m = l - 1; m >= 0; m--)
            {
                shift -= 6;
                baos.write((byte) (0x80 | i >>> shift & 0x3f));
            }
        }
    }

    /**
     * Returns the same bytes writeString would write, but does not stop when the encoder is
     * disabled.
     */
    public static byte[] encodeToBytes(String in)
    {
        int length = in.length();
        boolean grown = false;
        EncoderFlags.isDisabled();
        // While only single-byte cases occur, each char produces at most one byte: ASCII is 1 char
        // to 1 byte, '?' is 1 char to 1 byte, and "??" comes from 2 chars. This array therefore
        // cannot overflow before the first multi-byte code point is reached.
        byte[] bytes = new byte[length];
        int index = 0;
        int pos = 0;
        while (index < length)
        {
            int codePoint = in.codePointAt(index);
            index += Character.charCount(codePoint);
            // invalid code points and lone surrogates become '?'
            if (!Character.isValidCodePoint(codePoint)
                    || (codePoint >= 55296 && codePoint <= 56319)
                    || (codePoint >= 56320 && codePoint <= 57343))
            {
                bytes[pos++] = 63;
                continue;
            }
            if (useReplacement && codePoint >= 65536)
            {
                bytes[pos++] = 63;
                bytes[pos++] = 63;
                continue;
            }
            if (codePoint < 128)
            {
                bytes[pos++] = (byte) codePoint;
                continue;
            }
            // the first multi-byte sequence switches to a buffer large enough for any input
            if (!grown)
            {
                // The buffer is reserved at six bytes per input char, and the bytes written so far
                // are copied over.
                byte[] larger = new byte[6 * length];
                System.arraycopy(bytes, 0, larger, 0, pos);
                bytes = larger;
                grown = true;
            }
            // number of continuation bytes
            int count;
            if (codePoint < 2048)
            {
                count = 1;
            }
            else if (codePoint < 65536)
            {
                count = 2;
            }
            else if (codePoint < 2097152)
            {
                count = 3;
            }
            else if (codePoint < 67108864)
            {
                count = 4;
            }
            else if (codePoint <= Integer.MAX_VALUE)
            {
                count = 5;
            }
            else
            {
                bytes[pos++] = 63;
                continue;
            }
            // lead byte: length prefix bits followed by the high bits of the code point
            int shift = 6 * count;
            bytes[pos++] = (byte) (254 << 6 - count | codePoint >>> shift);
            for (int j = count - 1; j >= 0; j--)
            {
                shift -= 6;
                bytes[pos++] = (byte) (0x80 | codePoint >>> shift & 0x3f);
            }
        }
        // If the buffer never grew, every char produced exactly one byte, so pos equals length and
        // the array is already exactly full.
        if (!grown)
        {
            return bytes;
        }
        // The oversized buffer is trimmed to the pos bytes that were actually written.
        byte[] result = new byte[pos];
        System.arraycopy(bytes, 0, result, 0, pos);
        return result;
    }
}
