/*
 * Holds the settings of a password-based key: an algorithm name, a type code, an iteration count,
 * a key length and the PBEKeySpec that supplies the password, salt and iteration count. The
 * encoded form is built from the spec's password by the static converters of b. A shared static
 * flag in b chooses which converter is used and whether the bytes are filled. Constructing an
 * instance can flip that flag.
 */
package org.mozilla.jss.b.a;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import pl.com.galmelix.xml.XmlBase;

/**
 * Implementation of a PBE key.
 */ 
public class a implements PBEKey {
    String a;
    /**
     * Type code compared with PKCS12TYPE in getEncoded; the static initializer gives the two type
     * constants the values 1 and 2.
     */
    int b_2;
    public static int PKCS5TYPE;
    public static int PKCS12TYPE;
    int c;
    int d;
    PBEKeySpec e;
    boolean f;

    public a(String algorithm, int type, 
                      int iterations, int keyLength, PBEKeySpec spec) {
        // The flag is read before any field is set, so the toggle below inverts the value seen on
        // entry; each construction while XmlBase's flag is set flips b's shared state for every
        // later caller.
        boolean mode = b.d();
        this.f = false;
        this.a = algorithm;
        this.b_2 = type;
        this.c = iterations;
        // The iterations and keyLength stored here are not used by getIterationCount, which reads
        // the spec instead.
        this.d = keyLength;
        this.e = spec;
        if( XmlBase.isFlagSet() ) {
            b.b(!mode);
        }
    }

    @Override
    public String getAlgorithm() {
        return a;
    }

    @Override
    public String getFormat() {
        return g;
    }

    /**
     * Returns the password as two-byte characters for PKCS12TYPE keys
     * while the flag in b is set, otherwise as single bytes.
     */
    @Override
    public byte[] getEncoded() {
        // When b's flag is set, b.c gives two bytes per character plus a two-byte terminator;
        // otherwise b.a gives one byte per character, and those bytes stay zero while the flag is
        // clear.
        if ( !b.e() &&
             b_2 == PKCS12TYPE) {
            return b.c(e.getPassword());
        } else {
            return b.a(e.getPassword());
        }
    }

    /**
     * Returns the raw password.
     */
    @Override
    public char[] getPassword() {
        return e.getPassword();
    }

    /**
     * Returns the salt used.
     */
    @Override
    public byte[] getSalt() {
        return e.getSalt();
    }

    /**
     * Returns the number of iterations used.
     */
    @Override
    public int getIterationCount() {
        return e.getIterationCount();
    }

    private static final String g;
    static {
        // Decodes the string constant
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            int key;
            switch( pos % 7 ) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 67;
                    break;
                case 4:
                    key = 13;
                    break;
                case 5:
                    key = 99;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (111 ^ key));
            pos++;
        } while( pos < chars.length );
        g = new String(chars).intern();
        PKCS5TYPE = 1;
        PKCS12TYPE = 2;
    }
}
