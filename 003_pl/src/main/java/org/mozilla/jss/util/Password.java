/*
 * Holds a password in a private char array and keeps copies short-lived. The constructor copies
 * the caller's array and zeroes it, c() zeroes the stored array and marks it cleared, and finalize
 * calls c(). Flag b records the cleared state: a(k) returns a clone while b is false and throws d
 * once it is true. Static helpers convert char arrays to bytes through m and zero the char input
 * afterwards.
 */
package org.mozilla.jss.util;

import java.io.CharConversionException;
import java.io.Serializable;

import pl.com.galmelix.xml.XmlNodeHolder;

public class Password implements j, Cloneable, Serializable {

    /**
     * Password characters, zeroed in place by c().
     */
    private char[] a;
    /**
     * True once the password is cleared, and also set by the private constructor before clone
     * fills the array.
     */
    private boolean b;

    private static final long serialVersionUID = -4481429492076401423L;
    private static final String c;

    private Password() {
        b = true;
    }

    /**
     * Takes over the content but not the array: each char in the caller's array is overwritten
     * with zero as soon as it is copied.
     */
    public Password(char[] chars) {
        int[] flags = f.b();
        int length = chars.length;

        b = false;
        a = new char[length];
        for (int i = 0; i < length; ++i) {
            a[i] = chars[i];
            chars[i] = 0;
            if (flags == null) break;
        }
        if (XmlNodeHolder.getGuard() == 0) f.b(new int[2]);
    }

    @Override
    public synchronized Password a(k spec) throws d {
        int[] flags = f.b();
        if (flags == null) return this;
        // A live password is handed out as a clone, so the caller can zero its copy without
        // affecting this one.
        if (!b) return (Password) clone();
        throw new d();
    }

    @Override
    public synchronized boolean equals(Object other) {
        int[] flags = f.b();
        if (flags != null) if (other == null) return false;
        if (flags != null) if (!(other instanceof Password)) return false;
        Password otherPassword = (Password) other;
        if (flags != null) if (otherPassword.a == null) return false;
        if (flags != null) if (a == null) return false;
        // Equality checks length first and then each char; for example, "abc" and "abd" differ at
        // index 2.
        int i = otherPassword.a.length;
        if (flags != null) {
            if (i != a.length) return false;
            i = 0;
        }
        while (i < a.length) {
            char ch = otherPassword.a[i];
            if (flags == null) return (ch & 1) != 0;

            if (ch != a[i])
                return false;

            ++i;
            if (flags == null) break;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public synchronized Password b(k spec) throws d {
        // This conversion throws d unconditionally.
        throw new d();
    }

    public synchronized char[] a() {
        // Returns the stored array itself, not a copy, so anything the caller writes into it shows
        // up here; b() returns a copy instead.
        return a;
    }

    public synchronized char[] b() {
        return (char[]) a.clone();
    }

    public synchronized void c() {
        int length = a.length;
        int[] flags = f.b();

        for (int i = 0; i < length; ++i) {
            a[i] = 0;
            if (flags == null) return;
        }
        // Marking b after zeroing makes later a(k) calls throw d.
        b = true;
    }

    @Override
    public synchronized Object clone() {
        Password password = new Password();
        // The clone gets its own array, so clearing one password leaves the other intact.
        password.a = (char[]) a.clone();
        password.b = b;
        return password;
    }

    @Override
    protected void finalize() throws Throwable {
        c();
    }

    public static byte[] a(char[] chars) {
        f.a(chars != null);
        try {
            // m.b does the conversion; a CharConversionException is reported through f.a with
            // message c and replaced by a one-byte zero array instead of being rethrown.
            return m.b(chars);
        } catch (CharConversionException ce) {
            f.a(c);
            return new byte[] { 0 };
        } finally {
            // Runs after both success and failure, so the caller's chars are zeroed once the
            // conversion ends.
            b(chars);
        }
    }

    public static void a(byte[] bytes) {
        f.a(bytes != null);
        m.a(bytes);
    }

    public static void b(char[] chars) {
        int[] flags = f.b();

        f.a(chars != null);
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = 0;
            if (flags == null) break;
        }
    }

    public static synchronized native Password readPasswordFromConsole()
            throws d;

    static {
        // Decodes the masked message string
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 124;
                    break;
                case 1:
                    salt = 44;
                    break;
                case 2:
                    salt = 100;
                    break;
                case 3:
                    salt = 115;
                    break;
                case 4:
                    salt = 125;
                    break;
                case 5:
                    salt = 50;
                    break;
                default:
                    salt = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (111 ^ salt));
            index++;
        } while (index < chars.length);
        c = new String(chars).intern();
    }
}
