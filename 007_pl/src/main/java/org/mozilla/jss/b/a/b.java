/*
 * Base for password-based generators. a(...) stores the salt, password bytes and iteration count
 * for subclasses to read, and static helpers turn a char[] password into bytes. A static array set
 * through b(...) and read through d() acts as a switch: the helpers and the derivation in c do
 * their full work only while it is non-null. The static initializer installs a five-element array
 * when none is set.
 */
package org.mozilla.jss.b.a;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class b {
    protected byte[] a;
    protected byte[] b_2;
    protected int c;
    private static XmlNodeBase[] d;

    static {
        if (d() == null) {
            b(new XmlNodeBase[5]);
        }
    }

    protected b() {
    }

    public void a(byte[] salt, byte[] key, int iterations) {
        this.a = salt;
        this.b_2 = key;
        this.c = iterations;
    }

    public byte[] a() {
        return this.a;
    }

    public byte[] b() {
        return this.b_2;
    }

    public int c() {
        return this.c;
    }

    /**
     * Keeps only the low 8 bits of each char, so 'é' (0x00E9) becomes 0xE9. With no shared array
     * set, the result is chars.length zero bytes.
     */
    public static byte[] a(char[] chars) {
        byte[] bytes = new byte[chars.length];
        XmlNodeBase[] flags = d();
        int i = 0;
        while (i != bytes.length) {
            if (flags == null) {
                return bytes;
            }
            bytes[i] = (byte) chars[i];
            i++;
            if (flags == null) {
                break;
            }
        }
        return bytes;
    }

    public static byte[] b(char[] chars) {
        return null;
    }

    /** Big-endian two bytes per char, followed by two zero bytes. */
    public static byte[] c(char[] chars) {
        byte[] bytes;
        XmlNodeBase[] flags = d();
        int i = chars.length;
        // With no shared array or an empty password, the result is chars.length zero bytes, so
        // empty input yields an empty array without the two trailing zeros.
        if (!(flags == null || i <= 0)) {
            // The loop never writes the last two bytes, so they stay zero. Example: "A" gives
            // {0x00,0x41,0x00,0x00}.
            bytes = new byte[((chars.length + 1) * 2)];
            int i2 = 0;
            for (int i3 = 0; i3 != chars.length; i3++) {
                bytes[i2] = (byte) (chars[i3] >>> 8);
                if (flags == null) {
                    return bytes;
                }
                bytes[i2 + 1] = (byte) chars[i3];
                i2 += 2;
                if (flags == null) {
                    break;
                }
            }
            return bytes;
        }
        bytes = new byte[i];
        return bytes;
    }

    public static void b(XmlNodeBase[] d) {
        b.d = d;
    }

    public static XmlNodeBase[] d() {
        return d;
    }
}
