/*
 * Wraps a PBEKeySpec with an algorithm name, a scheme type, and key and IV lengths, and exposes it
 * as a PBEKey. Password, salt and iteration count come straight from the spec. getEncoded turns
 * the password into bytes using b's static converters, picking the byte layout from the type and
 * from whether b's shared array is set.
 */
package org.mozilla.jss.b.a;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import pl.com.galmelix.xml.XmlNodeBase;

public class a implements PBEKey {
    public static int PKCS5TYPE;
    public static int PKCS12TYPE;
    String a;
    int b_2;
    int c;
    int d;
    PBEKeySpec e;
    boolean f;
    private static final String g;

    // Decodes the format name.
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 112;
                    break;
                case 5:
                    key = 120;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (61 ^ key));
            k++;
        } while (k < chars.length);
        g = new String(chars).intern();
        // These values are assigned here and are not final. getEncoded compares the constructor's
        // type argument against PKCS12TYPE.
        PKCS5TYPE = 1;
        PKCS12TYPE = 2;
    }

    public a(String algorithm, int type, int keyLength, int ivLength, PBEKeySpec keySpec) {
        this.f = false;
        this.a = algorithm;
        this.b_2 = type;
        this.c = keyLength;
        this.d = ivLength;
        this.e = keySpec;
        // Installs a four-element array in b only when none is set, so an array already set by b's
        // static initializer or an earlier key is kept.
        if (XmlNodeBase.getContext() == null) {
            b.b(new XmlNodeBase[4]);
        }
    }

    @Override
    public String getAlgorithm() {
        return this.a;
    }

    @Override
    public String getFormat() {
        return g;
    }

    @Override
    public byte[] getEncoded() {
        // The two-bytes-per-char layout applies only for PKCS12TYPE with b's array set. Example:
        // password "ab" gives {0,'a',0,'b',0,0} there, and {'a','b'} in every other case.
        if (b.d() == null || this.b_2 != PKCS12TYPE) {
            return b.a(this.e.getPassword());
        }
        return b.c(this.e.getPassword());
    }

    @Override
    public char[] getPassword() {
        return this.e.getPassword();
    }

    @Override
    public byte[] getSalt() {
        return this.e.getSalt();
    }

    @Override
    public int getIterationCount() {
        return this.e.getIterationCount();
    }
}
