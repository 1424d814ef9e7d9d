/*
 * Pairs an algorithm object with a key value and writes them as one encoded structure. The
 * constructor checks its arguments and turns the key into an org.mozilla.jss.asn1.e, either
 * directly or by encoding it and decoding with e's template. It then builds an ad holding the
 * algorithm followed by the key wrapped in a K with new ai(0L). Both write methods delegate to
 * that ad, and a_3 reports the shared ad.d.
 */
package org.mozilla.jss.b;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class m implements org.mozilla.jss.asn1.j {
    private T a;
    private org.mozilla.jss.asn1.e b;
    private ad c;
    private static final ai d;
    private static final n e_2;
    private static final String[] f_2;

    // Decodes the class's string table.
    static {
        // f_2 ends up holding two strings. The first is the message for the null-argument
        // exception, and the second is the text passed to util.f.a when decoding the key fails.
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 89;
                        break;
                    case 4:
                        key = 41;
                        break;
                    case 5:
                        key = 10;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (32 ^ key));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        f_2 = strings;
        d = ad.d;
        e_2 = new n();
    }

    public T a_4() {
        return this.a;
    }

    public org.mozilla.jss.asn1.e b() {
        return this.b;
    }

    public m(T algorithm, org.mozilla.jss.asn1.j key) {
        // When l.b() returns true, the null check is skipped, a stays null, and b is derived from
        // the algorithm argument instead of key.
        boolean flag = l.b();
        org.mozilla.jss.asn1.j value = algorithm;
        if (!flag) {
            if (algorithm == null || key == null) {
                throw new IllegalArgumentException(f_2[0]);
            }
            this.a = algorithm;
            value = key;
        }
        // A key that is already an e is stored as given. Any other j value is encoded and then
        // decoded back into an e.
        if (!flag && value instanceof org.mozilla.jss.asn1.e) {
            this.b = (org.mozilla.jss.asn1.e) key;
        } else {
            byte[] rawKey = org.mozilla.jss.asn1.i.a(value);
            try {
                this.b = (org.mozilla.jss.asn1.e) org.mozilla.jss.asn1.i.a(org.mozilla.jss.asn1.e.d(), rawKey);
            } catch (InvalidBERException ex) {
                // If f.a returns, b stays null, and that null is what gets wrapped in the K below.
                org.mozilla.jss.util.f.a(f_2[1]);
            }
        }
        // The structure is built once here, algorithm first and then the key. Later calls to the
        // write methods encode this same content without rebuilding it.
        this.c = new ad();
        this.c.a(algorithm);
        this.c.a(new K(new ai(0L), this.b));
    }

    @Override
    public ai a_3() {
        return d;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        this.c.a(ostream);
    }

    @Override
    public void a(ai implicitTag, OutputStream ostream) throws IOException {
        this.c.a(implicitTag, ostream);
    }

    /**
     * Every call returns the same n instance created in the static initializer.
     */
    public static n c() {
        return e_2;
    }

    static ai d() {
        return d;
    }
}
