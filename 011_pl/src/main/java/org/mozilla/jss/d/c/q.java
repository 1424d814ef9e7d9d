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

/**
 * A private key together with its algorithm data and optional attributes.
 */
public class q implements org.mozilla.jss.asn1.j, PrivateKey {

    private ay a;
    private d b;

    /** The raw key data. */
    private V c;

    private ac d;
    private ad e_2;
    private static final ai f;
    private static final r g;
    private static final String[] h;

    static {
        // the strings are stored XOR-encoded in two blocks
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '"';
        int key = 12;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            } while (++i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\b';
            key = 14;
            lastBlock = true;
            pos = -1;
        }
        h = decoded;
        f = ad.e;
        g = new r();
    }

    public ay a_4() {
        return a;
    }

    public d b() {
        return b;
    }

    /**
     * From java.security.Key. Returns the algorithm name for this
     * key, or null if the algorithm is not known.
     */
    @Override
    public String getAlgorithm() {
        String algStr;

        try {
            algStr = H.a(b.a_4())
            .toString();
        } catch (NoSuchAlgorithmException ex) {
            algStr = null;
        }
        return algStr;
    }

    /**
     * From java.security.Key. Returns the name of the encoding format.
     */
    @Override
    public String getFormat() {
        return h[3];
    }

    /**
     * From java.security.Key. Returns the encoded key bytes.
     */
    @Override
    public byte[] getEncoded() {
        return c.a_4();
    }

    /**
     *  Returns the raw key data.
     */
    public V c() {
        return c;
    }

    /**
     * Returns the attributes, or null if there are none.
     */
    public ac d() {
        return d;
    }

    private q() {
    }

    /**
     * Builds a new key structure.
     * 
     * @param attributes
     *            The attributes associated with the key. Can be null;
     *            otherwise every element must be an {@link f}.
     */
    public q(ay algId, d data,
            V encodedKey, ac attributes) {
        int flag = e.c();
        if (algId != null && data != null && encodedKey != null) {
            a = algId;
            b = data;
            c = encodedKey;
            d = attributes;

            e_2 = new ad();
            e_2.a(algId);
            e_2.a(data);
            e_2.a(encodedKey);
            if (flag == 0) {
                if (attributes == null) {
                    return;
                }
                e_2.a(new ai(0L), attributes);
            }

            // every attribute must be an f
            int vecSize = attributes.a_4();
            for (int i = 0; i < vecSize; i++) {
                if (!(attributes.a(i) instanceof f)) {
                    throw new IllegalArgumentException(
                            h[2] + i + h[0]);
                }
                if (flag != 0)
                    break;
            }
        } else {
            throw new IllegalArgumentException(h[1]);
        }
    }

    @Override
    public ai a_3() {
        return f;
    }

    /**
     *  Writes the encoding.
     */
    @Override
    public void a(OutputStream ostream) throws IOException {
        e_2.a(ostream);
    }

    @Override
    public void a(ai implicitTag, OutputStream ostream)
            throws IOException {
        e_2.a(implicitTag, ostream);
    }

    /**
     * Returns the shared {@link r} instance.
     */
    public static r e() {
        return g;
    }

    /**
     * Returns the tag.
     */
    static ai f() {
        return f;
    }
}
