/*
 * Holds a private key as a header, an algorithm, the key as a V and an optional attribute list,
 * and writes them out through one ad built at construction. The four-argument constructor checks
 * the required parts, stores them in fields and appends them to e_2 in a fixed order. Both
 * encoders then delegate to e_2, so the getters and the encoding reflect the same values. Java
 * PrivateKey callers get an algorithm name, a format string from h and the bytes from the key V.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.crypto.H;

public class q implements org.mozilla.jss.asn1.j, PrivateKey {

    private ay a;
    private d b;
    private V c;
    /**
     * Attribute list, which may be null; when it is null it is left out of e_2.
     */
    private ac d;
    /**
     * Encoded form assembled once in the constructor and reused by both a(OutputStream) overloads;
     * no field is reassigned after construction, so it stays in step with the getters.
     */
    private ad e_2;

    private static final ai f;
    private static final r g;
    private static final String[] h;

    public ay a_4() {
        return a;
    }

    public d b() {
        return b;
    }

    @Override
    public String getAlgorithm() {
        // Maps the algorithm's a_4() value through H.a and uses its toString; an algorithm H.a
        // rejects yields null instead of an exception, so PrivateKey callers must handle null.
        try {
            return H.a(b.a_4()).toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return h[1];
    }

    @Override
    public byte[] getEncoded() {
        return c.a_4();
    }

    public V c() {
        return c;
    }

    public ac d() {
        return d;
    }

    /**
     * Leaves every field null, and can be reached only from inside this class.
     */
    private q() {
    }

    public q(ay header, d algorithm, V encodedKey,
            ac attributes) {
        int guard = e.c();
        // A null header, algorithm or key is rejected before any field is set, while null
        // attributes are allowed.
        if (header == null || algorithm == null ||
                encodedKey == null) {
            throw new IllegalArgumentException(h[3]);
        }
        a = header;
        b = algorithm;
        c = encodedKey;
        d = attributes;
        e_2 = new ad();
        // The appending order fixes the order in which the parts are written: header, then
        // algorithm, then key, then any attributes.
        e_2.a(header);
        e_2.a(algorithm);
        e_2.a(encodedKey);
        // The attribute set is only encoded when present; each element must be an f
        if (guard != 0) {
            if (attributes == null) {
                return;
            }
            // Attributes are appended last and together with new ai(0L), not on their own like the
            // other three parts.
            e_2.a(new ai(0L), attributes);
        }
        for (int index = 0; index < attributes.a_4(); ++index) {
            // A non-f entry aborts construction with its index spliced into the message; for
            // example, entries [f, String] fail at index 1, after the fields have already been
            // assigned.
            if (!(attributes.a(index) instanceof f)) {
                throw new IllegalArgumentException(h[0] + index +
                        h[2]);
            }
            if (guard == 0) break;
        }
    }

    @Override
    public ai a_3() {
        // Tag reported for this object, taken from ad.e in the static block.
        return f;
    }

    @Override
    public void a(OutputStream os) throws IOException {
        // Writes what the constructor assembled; nothing is rebuilt from the fields here.
        e_2.a(os);
    }

    @Override
    public void a(ai tag, OutputStream os) throws IOException {
        // Passes the caller's tag straight through to e_2.
        e_2.a(tag, os);
    }

    public static r e() {
        // Single shared r instance created once in the static block.
        return g;
    }

    static ai f() {
        return f;
    }

    static {
        // Decodes the string table from two masked blobs of length-prefixed chunks
        String[] strings = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\b';
        int mask = 3;
        // Each chunk's length comes from the character just before it, starting from the fixed 8
        // and later 34; every character is XORed with mask ^ salt, with the salt picked by index
        // mod 7, and mask switches from 3 to 111 for the second blob.
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 101;
                        break;
                    case 1:
                        salt = 72;
                        break;
                    case 2:
                        salt = 42;
                        break;
                    case 3:
                        salt = 69;
                        break;
                    case 4:
                        salt = 26;
                        break;
                    case 5:
                        salt = 93;
                        break;
                    default:
                        salt = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (mask != 3) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '"';
            mask = 111;
            pos = -1;
        }
        // h holds the four strings in decoding order, indices 0 to 3, before f and g are set.
        h = strings;
        f = ad.e;
        g = new r();
    }

}
