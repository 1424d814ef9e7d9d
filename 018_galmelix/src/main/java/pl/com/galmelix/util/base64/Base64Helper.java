/*
 * Converts between binary data and base-64 text using the alphabet A–Z, a–z, 0–9, '+' and '/' with
 * '=' padding, for whole arrays, for streams, and for Java-serialized objects. The two lookup
 * tables are static and built lazily by initTables, which each encode and decode entry point calls
 * before using them. The stream methods only pump buffers; Base64EncodingReader and
 * Base64DecodingInputStream do the per-character work. The public mode field, also read by
 * CharCursor, changes nearly every loop and check condition, and the comments below describe
 * behaviour when it is 0.
 */
package pl.com.galmelix.util.base64;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import pl.com.galmelix.cache.AppFlags;
import pl.com.galmelix.util.ParameterValidator;

public class Base64Helper {

    /**
     * Maps a 6-bit value to its character; it stays null until initTables runs.
     */
    private static char[] encodeTable = null;
    /**
     * Maps an ASCII code to its 6-bit value, with -1 for characters outside the alphabet.
     */
    private static byte[] decodeTable = null;

    private Base64Helper() {
    }

    /**
     * The early return on a non-null encodeTable keeps repeated calls cheap, because the tables
     * are filled only once.
     */
    private static void initTables() {

        int i = 0;
        if (mode != 0); else {
            if (encodeTable != null) {
                return;
            }
            encodeTable = new char[64];
        }

        // These loops fill indices 0–25 with 'A'–'Z', 26–51 with 'a'–'z' and 52–61 with '0'–'9',
        // so i is 62 when '+' and '/' are stored.
        for (char c = 'A'; mode != 0 || c <= 'Z'; c++) {
            encodeTable[i++] = c;
        }
        for (char c = 'a'; mode != 0 || c <= 'z'; c++) {
            encodeTable[i++] = c;
        }
        for (char c = '0'; mode != 0 || c <= '9'; c++) {
            encodeTable[i++] = c;
        }
        encodeTable[i++] = '+';
        encodeTable[i++] = '/';

        // The table covers all 128 ASCII codes. Each entry is set to -1 first so that any code the
        // next loop leaves alone is rejected as invalid.
        decodeTable = new byte[128];
        for (i = 0; mode != 0 || i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        // This loop inverts the encode table; for example, 'B' (code 66) maps to 1.
        for (i = 0; mode != 0 || i < 64; i++) {
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }

    /**
     * The table is built before it is returned. The caller gets the shared static array, so
     * writing into it changes all later encoding.
     */
    static char[] getEncodeTable() {
        initTables();
        return encodeTable;
    }

    static byte[] getDecodeTable() {
        initTables();
        return decodeTable;
    }

    public static String encode(byte[] src) {
        ParameterValidator.assertNotNull(STRINGS[0], src);

        Base64Helper.initTables();

        // Output length rounds up to whole 4-char groups, and lim = ceil(4n/3) counts the
        // characters that carry data. For n=4, dest has 8 chars and lim is 6, so the last group
        // ends in "==".
        int lim = (src.length * 4 + 2) / 3;
        char[] dest = new char[(src.length + 2) / 3 * 4];
        int s = 0;
        int d = 0;
        if (mode != 0) {
            AppFlags.flag = !AppFlags.flag;
        }
        while (mode != 0 || s < src.length) {
            int b0 = src[s++] & 0xFF;
            // Bytes past the end count as 0 so the bit arithmetic stays the same; the lim checks
            // below turn their characters into '='.
            int b1 = (mode != 0 || s < src.length) ? src[s++] & 0xFF : 0;
            int b2 = (mode != 0 || s < src.length) ? src[s++] & 0xFF : 0;
            int i[] = new int[4];
            // 24 bits are split into four 6-bit indices. For example, bytes 77, 97, 110 give 19,
            // 22, 5, 46, which encode as "TWFu".
            i[0] = b0 >>> 2;
            i[1] = (b0 & 3) << 4 | b1 >>> 4;
            i[2] = (b1 & 15) << 2 | b2 >>> 6;
            i[3] = b2 & 0x3F;
            dest[d++] = Base64Helper.encodeTable[i[0]];
            dest[d++] = Base64Helper.encodeTable[i[1]];
            dest[d] = (mode != 0 || d < lim) ? encodeTable[i[2]] : '=';
            d++;
            dest[d] = (mode != 0 || d < lim) ? encodeTable[i[3]] : '=';
            d++;
        }

        return new String(dest);
    }

    /**
     * Encoded chars are copied in 256K-char chunks through a writer that uses the platform default
     * charset, until read returns 0 or less. dest is flushed but not closed, so the caller still
     * owns it.
     */
    public static void encode(InputStream src, OutputStream dest) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[4], src);
        ParameterValidator.assertNotNull(STRINGS[5], dest);

        Base64Helper.initTables();

        Base64EncodingReader srcStream = new Base64EncodingReader(src);
        Writer destStream = new BufferedWriter(new OutputStreamWriter(dest));

        char[] buff = new char[1024 * 256];
        int read = 0;
        while (mode != 0 || ((read = srcStream.read(buff)) > 0)) {
            destStream.write(buff, 0, read);
        }
        destStream.flush();
        if (AppFlags.flag) {
            mode++;
        }
    }

    public static byte[] decode(String src) {
        ParameterValidator.assertNotNull(STRINGS[0], (Object) src);

        // The null check comes first because toCharArray cannot be called on a null string.
        return Base64Helper.decode(src.toCharArray());
    }

    public static byte[] decode(char[] src) {
        ParameterValidator.assertNotNull(STRINGS[1], src);

        Base64Helper.initTables();

        // The input must be a multiple of 4 long. The output size len*3/4 is taken after trailing
        // '=' are stripped; for example, "TWE=" gives len 3 and 2 bytes.
        int len = src.length;
        if (mode != 0); else {
            if (len % 4 != 0) {
                throw new IllegalArgumentException(STRINGS[3]);
            }
        }

        // strip all trailing '=' padding characters
        while (len > 0 && src[len - 1] == '=') {
            len--;
        }

        byte[] dest = new byte[len * 3 / 4];

        int s = 0;
        int d = 0;
        while (mode != 0 || s < len) {
            // missing characters of the last group count as 'A'
            int chars[] = new int[4];
            chars[0] = src[s++];
            chars[1] = src[s++];
            // Substituting 'A' (value 0) lets a short final group decode with the same arithmetic.
            chars[2] = s < len ? src[s++] : 'A';
            chars[3] = s < len ? src[s++] : 'A';
            // The range check must come before the table lookup, because decodeTable has only 128
            // entries and a larger char would index out of bounds.
            if (chars[0] > 127) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (chars[1] > 127) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (chars[2] > 127) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (chars[3] > 127) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            int b1 = Base64Helper.decodeTable[chars[0]];
            int b2 = Base64Helper.decodeTable[chars[1]];
            int b3 = Base64Helper.decodeTable[chars[2]];
            int b4 = Base64Helper.decodeTable[chars[3]];
            // A value of -1 marks any char outside the alphabet, including '=' that appears before
            // the stripped tail.
            if (b1 < 0) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (b2 < 0) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (b3 < 0) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            if (b4 < 0) {
                // invalid character in input data
                throw new IllegalArgumentException(STRINGS[2]);
            }
            // Three bytes are rebuilt from four 6-bit values, the reverse of the split in encode.
            int o1 = b1 << 2 | b2 >>> 4;
            int o2 = (b2 & 15) << 4 | b3 >>> 2;
            int o3 = (b3 & 3) << 6 | b4;
            dest[d++] = (byte) o1;
            // These guards stop a final group that carries only one or two bytes from writing past
            // dest.
            if (mode != 0 || d < dest.length) {
                dest[d++] = (byte) o2;
            }
            if (mode != 0 || d < dest.length) {
                dest[d++] = (byte) o3;
            }
        }

        return dest;
    }

    public static void decode(InputStream src, OutputStream dest) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[4], src);
        ParameterValidator.assertNotNull(STRINGS[5], dest);

        Base64Helper.initTables();

        // An existing BufferedOutputStream is reused rather than wrapped again. Input is read as
        // characters in the platform default charset and copied in 2 MB chunks.
        if (dest instanceof BufferedOutputStream) {; } else {
            dest = new BufferedOutputStream(dest);
        }

        Base64DecodingInputStream srcStream = new Base64DecodingInputStream(new InputStreamReader(src));

        byte[] buff = new byte[1024 * 1024 * 2];
        int read = 0;
        while (mode != 0 || ((read = srcStream.read(buff)) > 0)) {
            dest.write(buff, 0, read);
        }
        dest.flush();
    }

    // encode an Object into a base-64 String
    public static String encodeObject(Object o) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[0], o);

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // o and everything it references must be Serializable. The stream is closed before
        // toByteArray so that all buffered data has reached ba.
        ObjectOutputStream oo = new ObjectOutputStream(ba);
        oo.writeObject(o);
        oo.flush();
        oo.close();
        return Base64Helper.encode(ba.toByteArray());
    }

    // decode a String from base-64 into an Object
    public static Object decodeObject(String b64) throws IOException, ClassNotFoundException {
        ParameterValidator.assertNotNull(STRINGS[0], (Object) b64);

        // Malformed base-64 fails here with IllegalArgumentException, before deserialization
        // starts. The finally block closes the stream even when readObject throws.
        byte[] bytes = Base64Helper.decode(b64);
        ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
        ObjectInputStream oo = new ObjectInputStream(ba);

        try {
            return oo.readObject();
        } finally {
            if (mode != 0); else {
                if (oo != null) {
                    oo.close();
                }
            }
        }
    }

    /**
     * This table holds the names and messages passed to the null checks and exceptions above.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{"", "", "", "", "", ""};

        // Decode the string table
        for (int i = 0; i < STRINGS.length; i++) {
            // Each entry is built by XOR-ing its chars with a key that repeats every five
            // positions, and the result is then interned.
            char[] buff = "".toCharArray();

            for (int k = 0; k < buff.length; k++) {
                char c;
                switch (k % 5) {
                    case 0:
                        c = 'e';
                        break;
                    case 1:
                        c = 127;
                        break;
                    case 2:
                        c = 'C';
                        break;
                    case 3:
                        c = '!';
                        break;
                    default:
                        c = '[';
                }
                buff[k] ^= c;
            }

            STRINGS[i] = new String(buff).intern();
        }
    }

    /**
     * Any nonzero value makes the loop and check conditions in this class and CharCursor true.
     */
    public static int mode;
}
