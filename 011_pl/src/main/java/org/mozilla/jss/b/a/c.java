/*
 * Derives size bytes of key material by repeatedly hashing the password, salt and iteration count
 * held in b with the supplied MessageDigest. a(int,int) fills a diversifier block with the id and
 * expands salt and password to whole 64-byte blocks. Each round hashes the diversifier and the
 * input, then re-hashes the result iteration-count times. The private adder then changes the input
 * so that the next round hashes something different.
 */
package org.mozilla.jss.b.a;

import java.security.MessageDigest;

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
    // Block size: a 10-byte salt expands to 64 bytes and a 70-byte one to 128, by repeating its
    // bytes.
    this.j = 64;
  }

  // adds block plus one to the block-sized slice of target at offset, big-endian
  private void a(byte[] target, int offset, byte[] block) {
    int sum = (block[block.length - 1] & 255) + (target[offset + block.length - 1] & 255) + 1;
    target[offset + block.length - 1] = (byte) sum;
    int carry = sum >>> 8;
    int[] guard = b.d();

    for (int index = block.length - 2; index >= 0; index--) {
      sum = carry + ((block[index] & 255) + (target[offset + index] & 255));
      target[offset + index] = (byte) sum;
      carry = sum >>> 8;
      if (guard != null) {
        break;
      }
    }

  }

  public byte[] a(int id, int size) {
    byte[] diversifier = new byte[this.j];
    int[] guard = b.d();
    byte[] result = new byte[size];
    byte[] saltBlock = null;
    boolean stopped = false;
    int index = 0;

    while (index != diversifier.length) {
      diversifier[index] = (byte) id;
      index++;
      if (guard != null) {
        saltBlock = new byte[0];
        stopped = true;
        break;
      }
    }

    if (!stopped) {
      if (guard != null) {
        saltBlock = this.b_2;
      } else if (this.b_2 == null || this.b_2.length == 0) {
        saltBlock = new byte[0];
      } else {
        saltBlock = new byte[this.j * ((this.b_2.length + this.j - 1) / this.j)];
        for (int k = 0; k != saltBlock.length; k++) {
          saltBlock[k] = this.b_2[k % this.b_2.length];
        }
      }
    }

    byte[] passwordBlock;
    if (guard != null) {
      passwordBlock = this.a;
    } else if (this.a == null || this.a.length == 0) {
      passwordBlock = new byte[0];
    } else {
      passwordBlock = new byte[this.j * ((this.a.length + this.j - 1) / this.j)];
      for (int k = 0; k != passwordBlock.length; k++) {
        passwordBlock[k] = this.a[k % this.a.length];
      }
    }

    byte[] input = new byte[saltBlock.length + passwordBlock.length];
    System.arraycopy(saltBlock, 0, input, 0, saltBlock.length);
    System.arraycopy(passwordBlock, 0, input, saltBlock.length, passwordBlock.length);
    byte[] block = new byte[this.j];
    // One round per digest length, rounded up: 24 bytes from a 20-byte digest takes 2 rounds, and
    // the last round supplies only 4 bytes.
    int rounds = (size + this.i - 1) / this.i;

    for (int round = 1; round <= rounds; round++) {
      this.h.update(diversifier, 0, diversifier.length);
      this.h.update(input, 0, input.length);
      byte[] hash = this.h.digest();
      // With the guard set, the first single hash is returned as it is, whatever size was asked
      // for.
      if (guard != null) {
        return hash;
      }

      // The iteration count must be at least 1; with 1, the first hash is used without re-hashing.
      for (int k = 1; k != this.c; k++) {
        this.h.update(hash, 0, hash.length);
        hash = this.h.digest();
      }

      for (int k = 0; k != block.length; k++) {
        block[k] = hash[k % hash.length];
      }

      // Adding the repeated hash plus one to each 64-byte chunk of the input makes the next round
      // hash a different input.
      for (int k = 0; k != input.length / this.j; k++) {
        this.a(input, k * this.j, block);
      }

      if (round == rounds) {
        System.arraycopy(hash, 0, result, (round - 1) * this.i, result.length - (round - 1) * this.i);
      } else {
        System.arraycopy(hash, 0, result, (round - 1) * this.i, hash.length);
      }
    }

    return result;
  }

}
