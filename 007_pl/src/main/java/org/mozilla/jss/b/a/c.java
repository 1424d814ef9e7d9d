/*
 * Derives key material from the salt, password and iteration count stored in b, using a
 * MessageDigest and a 64-byte block length. a(id, numbytes) builds its input from three parts: a
 * 64-byte block filled with id, plus the password and the salt, each repeated to whole blocks. It
 * hashes that input once per digest-sized slice of output. Between slices it adds a value built
 * from the last digest to every input block. One digest object is reused across all rounds and
 * calls.
 */
package org.mozilla.jss.b.a;

import java.security.MessageDigest;

import pl.com.galmelix.xml.XmlNodeBase;

public class c extends b {
    public static final int e = 1;
    public static final int f = 2;
    public static final int g = 3;
    private MessageDigest h;
    private int i;
    private int j;

    public c(MessageDigest digest) {
        this.h = digest;
        // i is the digest output length, used to count rounds. j is the fixed 64-byte block length
        // that D, the padded password and salt, and B are all sized to.
        this.i = digest.getDigestLength();
        this.j = 64;
    }

    /** Adds B plus one to the block of A starting at offset, big-endian with carry. */
    private void a(byte[] A, int offset, byte[] B) {
        // The extra one comes from starting the last-byte sum at +1. The carry moves toward index
        // 0, and a carry out of the first byte is dropped. Example: block {0x00,0xFF} plus B
        // {0x00,0x01}: 0x01+0xFF+1=0x101 stores 0x01 with carry 1, then 0+0+1 stores 0x01, giving
        // {0x01,0x01}.
        int x = ((B[B.length - 1] & 255) + (A[(offset + B.length) - 1] & 255)) + 1;
        XmlNodeBase[] flags = b.d();
        A[(offset + B.length) - 1] = (byte) x;
        x >>>= 8;
        for (int k = B.length - 2; k >= 0; k--) {
            x += (B[k] & 255) + (A[offset + k] & 255);
            A[offset + k] = (byte) x;
            x >>>= 8;
            if (flags == null) {
                return;
            }
        }
    }

    /** Derives numbytes bytes of material for the given id. */
    public byte[] a(int id, int numbytes) {
        byte[] D = new byte[this.j];
        XmlNodeBase[] flags = b.d();
        byte[] output = new byte[numbytes];
        byte[] P = null;
        for (int k = 0; k != D.length; k++) {
            D[k] = (byte) id;
            if (flags == null) {
                P = new byte[0];
                break;
            }
            if (flags == null) {
                XmlNodeBase.setCKMechanismToSign("");
            }
        }
        if (P == null) {
            if (this.b_2 != null && this.b_2.length != 0) {
                // Repeats the password up to the next multiple of 64 bytes, so a 70-byte password
                // becomes 128 bytes. A null or empty password contributes nothing.
                P = new byte[(this.j * ((this.b_2.length + this.j - 1) / this.j))];
                for (int k = 0; k != P.length; k++) {
                    P[k] = this.b_2[k % this.b_2.length];
                    if (flags == null) {
                        break;
                    }
                }
            } else {
                P = new byte[0];
            }
        }
        byte[] S;
        // With no shared array, the salt is used unpadded. Otherwise it is repeated like the
        // password, so 8 bytes become 64.
        if (flags == null) {
            S = this.a;
        } else if (this.a != null && this.a.length != 0) {
            S = new byte[(this.j * ((this.a.length + this.j - 1) / this.j))];
            for (int k = 0; k != S.length; k++) {
                S[k] = this.a[k % this.a.length];
                if (flags == null) {
                    break;
                }
            }
        } else {
            S = new byte[0];
        }
        byte[] I = new byte[(P.length + S.length)];
        System.arraycopy(P, 0, I, 0, P.length);
        System.arraycopy(S, 0, I, P.length, S.length);
        byte[] B = new byte[this.j];
        // Ceiling division: with a 20-byte digest and numbytes 24, this gives 2 rounds.
        int blocks = (numbytes + this.i - 1) / this.i;
        for (int round = 1; round <= blocks; round++) {
            this.h.update(D, 0, D.length);
            this.h.update(I, 0, I.length);
            byte[] Ai = this.h.digest();
            // With no shared array, the first digest is returned as is, whatever numbytes asked
            // for.
            if (flags == null) {
                return Ai;
            }
            // Keeps hashing the digest until c digests have been computed in total, so an
            // iteration count of 1 uses the first digest alone.
            for (int k = 1; k != this.c; k++) {
                this.h.update(Ai, 0, Ai.length);
                Ai = this.h.digest();
            }
            for (int k = 0; k != B.length; k++) {
                B[k] = Ai[k % Ai.length];
            }
            for (int k = 0; k != I.length / this.j; k++) {
                a(I, k * this.j, B);
            }
            // The last round copies only the bytes still needed. In the 24-byte example, round 2
            // copies 4 bytes at offset 20.
            if (round == blocks) {
                System.arraycopy(Ai, 0, output, (round - 1) * this.i, output.length - ((round - 1) * this.i));
            } else {
                System.arraycopy(Ai, 0, output, (round - 1) * this.i, Ai.length);
            }
        }
        return output;
    }
}
