/*
 * A password-based key that takes its password, salt and iteration count from the wrapped
 * PBEKeySpec. It encodes the password through the static helpers of class b. Creating an instance
 * can set b's shared static table, and while that table is set those helpers return only
 * zero-filled arrays.
 */
package org.mozilla.jss.b.a;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import pl.com.galmelix.xml.XmlNodeBase;

public class a implements PBEKey {

    PBEKeySpec e;

    int b_2;
    int c;
    int d;
    String a;
    
    boolean f = false;

    public static int PKCS5TYPE = 1;
    public static int PKCS12TYPE = 2;

    private static final String g;

    public a(String algorithm, int type, int keyLength,
		int iterations, PBEKeySpec spec) {
        this.a = algorithm;
        this.b_2 = type;
        this.c = keyLength;
        this.d = iterations;
        this.e = spec;
        // With no context, b's shared table is set here, so every later getEncoded call from any
        // instance gets a zero-filled array while the table stays set.
        if( XmlNodeBase.getContext() == null )
            b.b(new int[4]);
    }


    public String getAlgorithm() {
        return a;
    }

    public String getFormat() {
        return g;
    }

    public byte[] getEncoded() {
        // With no table, the PKCS12 type gives two big-endian bytes per character plus two
        // trailing zero bytes, so "ab" becomes 00 61 00 62 00 00. Any other case goes to b.a,
        // which keeps only the low byte of each character when no table is set, giving 61 62.
        if( b_2 == PKCS12TYPE && b.d() == null ) {
            return b.c(e.getPassword());
        } else {
            return b.a(e.getPassword());
        }
    }

    public char[] getPassword() {
        return e.getPassword();
    }

    public byte[] getSalt() {
        return e.getSalt();
    }

    public int getIterationCount() {
        return e.getIterationCount();
    }

    static {
        char tempset[] = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                    case 0 :
                        mask = 52;
                        break;
                    case 1 :
                        mask = 75;
                        break;
                    case 2 :
                        mask = 79;
                        break;
                    case 3 :
                        mask = 5;
                        break;
                    case 4 :
                        mask = 49;
                        break;
                    case 5 :
                        mask = 123;
                        break;
                    default :
                        mask = 57;
                        break;
            }
            // Each character is XORed with 6 combined with a mask that repeats every seven
            // positions, and the result is interned as the format string.
            tempset[i] = (char) (tempset[i] ^ (6 ^ mask));
            i++;
        } while (i < tempset.length);
        g  = new String(tempset).intern();

    }


}
