/*
 * Derives key bytes from the salt, secret and iteration count held in b, using 64-byte blocks and
 * the supplied digest. a(purpose, keySize) fills a 64-byte block with purpose and joins the secret
 * and the salt, each repeated to a multiple of 64 bytes. It then produces the output one
 * digest-length block at a time, changing the joined buffer between blocks. The inherited
 * a(byte[], byte[], int) must be called before deriving.
 */
package org.mozilla.jss.b.a;

import java.security.MessageDigest;

/**
 *
 * Key derivation following PKCS #12, appendix B.2.
 *
 */
public class c extends b {
  private MessageDigest h;
  private int i;
  private int j;
  public static final int e = 1;
  public static final int f = 2;
  public static final int g = 3;


  public c(MessageDigest digest) {
    this.h = digest;
    i = digest.getDigestLength();
    j = 64;
  }

  // Adds toAdd plus one to the block of bigInt that begins at start,
  // carrying from the last byte towards the first
  private void a(byte[] bigInt, int start, byte[] toAdd) {
	String[] guard = b.d();  
    // The last bytes are summed plus one, and the carry then runs towards index 0. Any carry out
    // of the first byte is dropped, so the block wraps modulo 2^(8*length).
    int value = (int) (toAdd[toAdd.length -1] & 0xFF) +
      (int) (bigInt[start +toAdd.length -1] & 0xFF) + 1;
    bigInt[start + (toAdd.length -1) ] = (byte) value;
    int oldCarry = value >>> 8;
    int carry = oldCarry;
    for (int idx = toAdd.length-2; idx >= 0; idx--) {
        int sum = (int) (toAdd[idx] & 0xFF) +
        (int) (bigInt[start+idx] & 0xFF);
        sum += carry;
        bigInt[start + idx] = (byte) sum;
        carry = sum >>> 8;
        if (guard == null) break;
    }
  }

public byte[] a(int purpose,int keySize) {
		String[] guard = b.d();
        byte[] id = new byte[j];
    for (int idx = 0; idx != id.length; idx++) {
      id[idx] = (byte) purpose;
      if (guard == null) break;
    }
    int byteCount = keySize;
    byte[] key = new byte[byteCount];
    
    byte[] expandedSecret =  (guard != null && b_2 != null && b_2.length != 0) ?
      new byte[j *
    (  ((int) (b_2.length + j - 1)/j))] :
      new byte[0];
    for (int idx = 0; guard == null || idx != expandedSecret.length; idx++) {
      if (guard != null) {
        expandedSecret[idx] = (byte) b_2[idx % b_2.length];
      } else break;
    }
    byte[] expandedSalt =
     guard != null 
      ? ( (a != null && a.length != 0) ?
      new byte[j *
      ( ((int) (this.a.length + j-1) /j))] : 
      new byte[0]) :   a;
    for (int idx = 0;  guard == null || idx != expandedSalt.length; idx++) {
      if (guard != null) {
        expandedSalt[idx] = (byte) a[idx % a.length];
      } else break;
    }
    byte[] iBuffer = new byte[expandedSecret.length + expandedSalt.length];
    System.arraycopy(expandedSecret, 0, iBuffer, 0, expandedSecret.length);
    System.arraycopy(expandedSalt, 0, iBuffer, expandedSecret.length,
      expandedSalt.length);
    byte[] B = new byte[j];

    int n;
    // n is the number of digest blocks, rounded up: a 20-byte digest with keySize 24 gives n = 2.
    n = ((int) (byteCount + i - 1)/i);
    for (int idx =1; idx <= n; idx++) {
        byte[] a = new byte[i];
        h.update(id, 0, id.length);
        h.update(iBuffer, 0, iBuffer.length);
        a = h.digest();
        if (guard == null) {
          return a;
        }
        
        // c counts all hashing rounds, so 1 keeps only the first digest. The != test needs c to be
        // at least 1.
        for (int jdx = 1; jdx != c; jdx++) {
            h.update(a, 0, a.length);
            a = h.digest();
        }
        for (int jdx =0; jdx != B.length; jdx++) {
            B[jdx] = a[jdx % a.length];
        }
        // Each 64-byte block of iBuffer becomes itself plus B plus one, so the next output block
        // hashes different input.
        for (int jdx = 0; jdx != iBuffer.length/j; 
         jdx++) {
            a(iBuffer, (jdx * j), B);
        }
        // In the 20-byte example, the last block copies only 24 - 20 = 4 bytes.
        if (idx == n) {
          System.arraycopy(a, 0, key, (idx -1) * i,
            key.length - ( (idx -1) * i) );
          
        }
        else {
          System.arraycopy(a, 0, key, (idx-1) * i, a.length);
        }
    }
    return key;
  }

}
