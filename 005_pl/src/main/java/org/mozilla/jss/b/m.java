/*
 * Pairs an algorithm identifier with its parameters and encodes both as one ASN.1 sequence. The
 * constructor fixes the parameters, either as given or rebuilt by encoding a value and decoding it
 * with the e template. It then builds the sequence c from the algorithm followed by the parameters
 * wrapped in a K with tag 0. Both encoding methods just write c.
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

    @Override
    public ai a_3() {
        return d;
    }


    public T a_4() {
        return a;
    }


    public org.mozilla.jss.asn1.e b() {
        return b;
    }


    public m(T algorithm, org.mozilla.jss.asn1.j data) {
        // Without the flag the arguments are neither checked nor stored,
        // and the algorithm itself is encoded.
        boolean checked = l.b();
        org.mozilla.jss.asn1.j source = algorithm;

        // Only with the flag set are null arguments rejected and the algorithm stored, so
        // otherwise a_4 returns null.
        if( checked ) {
            if( algorithm == null || data == null )
                throw new IllegalArgumentException(f_2[0]);
            this.a = algorithm;
            source = data;
        }

        // Parameters that are already an e are kept as they are. Anything else, and any input when
        // the flag is off, is round-tripped through its encoding.
        if( checked && data instanceof org.mozilla.jss.asn1.e )
            // We were given the parameters directly
            this.b = (org.mozilla.jss.asn1.e)data;
        else {
            // We need to decode the parameters from the encoding
            byte[] encoded = org.mozilla.jss.asn1.i.a(source);
            try {
                this.b = (org.mozilla.jss.asn1.e)org.mozilla.jss.asn1.i.a(org.mozilla.jss.asn1.e.d(),
                    encoded);

            } catch(InvalidBERException ex) {
                // A decoding failure is reported through this helper with the second message, and
                // if it returns, b is left null.
                org.mozilla.jss.util.f.a(f_2[1]);
            }
        }
        c = new ad();
        // The algorithm is added whether or not it was stored, so the sequence always starts with
        // it.
        c.a(algorithm);
        c.a(
            new K(
                new ai(0L), this.b));
    }

    @Override
    public void a(OutputStream outputStream)
          throws IOException {
        c.a(outputStream);
    }
    @Override
    public void a(ai useTag, OutputStream outputStream)
          throws IOException {
        c.a(useTag, outputStream);
    }

    public static n c() {
        return e_2;
    }

    static ai d() {
        return d;
    }

    static {
        // Decode the message strings; each chunk is preceded by its length.
        String decoded[] = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001b';
        int position = -1;
        while (true) {
            position++;
            // Position is the index just after a chunk's length character. The first chunk has no
            // length character, and its length is fixed at 27.
            char chunk[] = packed.substring(position, position + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0 :
                        mask = 75;
                        break;
                    case 1 :
                        mask = 40;
                        break;
                    case 2 :
                        mask = 63;
                        break;
                    case 3 :
                        mask = 26;
                        break;
                    case 4 :
                        mask = 12;
                        break;
                    case 5 :
                        mask = 37;
                        break;
                    default :
                        mask = 50;
                        break;
                }
                // Each character is XORed with 10 combined with a mask that repeats every seven
                // positions. Decoded strings fill the two slots in order, so the packed string
                // holds at most two chunks.
                chunk[k] = (char) (chunk[k] ^ (10 ^ mask));
                k++;
            } while (k < chunk.length);
            decoded[count++] = new String(chunk).intern();
            position += chunkLength;
            if (position >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        f_2 = decoded;
        d = ad.e;
        e_2 = new n();
    }


}
