package org.mozilla.jss.b.a;

import java.security.MessageDigest;

/**
 * Password-based key derivation in the manner of PKCS #12.
 * The value passed as id is used as the diversifier.
 */
public class c extends b {

    public static final int e = 1;
    public static final int f = 2;
    public static final int g = 3;
    private MessageDigest h;
    private int i;
    private int j;

    public c(MessageDigest digest) {
        this.h = digest;
        this.i = digest.getDigestLength();
        this.j = 64;
    }

    /**
     * Adds Bi + 1 to the bytes of Ai starting at offset, dropping the final carry.
     */
    private void a( byte[] Ai, int offset, byte[] Bi) {
        int sum;
        int carry;

        sum = (Bi[Bi.length-1] & 0xff) +
                    (Ai[offset+Bi.length-1] & 0xff) + 1;
        Ai[offset + Bi.length-1] = (byte)sum;
        boolean mode = b.d();
        carry = sum >>> 8;
        for( int i = Bi.length-2; i >= 0; i-- ) {
            sum = (Bi[i] & 0xff) + (Ai[offset + i] & 0xff) + carry;
            Ai[offset + i] = (byte)sum;
            carry = sum >>> 8;
            if( !mode ) {
                break;
            }
        }
    }

    public byte[] a(int id, int keyLength) {

        // D: the diversifier repeated over one block
        byte[] D = new byte[ this.j ];
        boolean mode = b.d();
        byte[] key = new byte[keyLength];
        for(int k=0; k != D.length; k++) {
            D[k] = (byte) id;
            if( !mode ) {
                break;
            }
        }

        // S: the salt repeated to a whole number of blocks
        byte[] S;
        if( mode && b_2 != null && b_2.length != 0 ) {
            int len = j * ((b_2.length + j -1) / j);
            S = new byte[len];
            for(int k=0; k != S.length; k++) {
                S[k] = b_2[k%b_2.length];
            }
        } else {
            S = new byte[0];
        }

        // P: the password repeated to a whole number of blocks
        byte[] P = a;
        if( mode ) {
            if( P != null && a.length != 0 ) {
                int len = j * ((a.length + j -1) / j);
                P = new byte[len];
                for(int k=0; k != P.length; k++) {
                    P[k] = a[k%a.length];
                }
            } else {
                P = new byte[0];
            }
        }

        // B
        byte[] B = new byte[j];

        // I = S || P
        byte[] I = new byte[S.length + P.length];
        System.arraycopy(S, 0, I, 0, S.length);
        System.arraycopy(P, 0, I, S.length, P.length);

        int rounds = (keyLength + this.i - 1) / this.i;
        for( int round=1; round<=rounds; round++ ) {
            byte[] Ai = new byte[this.i];

            h.update(D, 0, D.length);
            h.update(I, 0, I.length);
            Ai = h.digest();
            if( !mode ) {
                return Ai;
            }

            // Remaining hash iterations
            for( int k=1; k != c; k++ ) {
                h.update(Ai, 0, Ai.length);
                Ai = h.digest();
            }

            // Fill B with copies of the hash
            for( int k=0; k != B.length; k++ ) {
                B[k] = Ai[k % Ai.length];
            }

            // Add B + 1 to each block of I
            for( int k=0; k != I.length / j; k++ ) {
                a(I, k*j, B);
            }

            // If this is the last round, cut off any extra
            // that's been generated.
            // else add the entire amount of the digest
            if( round == rounds ) {
                System.arraycopy(Ai, 0, key, (round-1) * this.i,
                        key.length - (round-1) * this.i);
            } else {
                System.arraycopy(Ai, 0, key, (round-1) * this.i,
                        Ai.length);
            }
        }

        return key;
    }

}
