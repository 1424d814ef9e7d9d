/*
 * Hashes everything written to it instead of storing it, passing each write to the given
 * MessageDigest; close and flush do nothing.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestOutputStream extends OutputStream {
  private MessageDigest messageDigest;
  private byte[] digest = null;
  public DigestOutputStream(MessageDigest messageDigest) 
  throws NoSuchAlgorithmException{
    this.messageDigest = messageDigest;
  }
  @Override
  public void close() {

  }

  @Override
  public void flush() {

  }

  @Override
  public void write(byte[] data) {
    messageDigest.update(data);
  }

  @Override
  public void write(byte[] data, int offset, int length) {
    messageDigest.update(data, offset, length);
  }

  @Override
  public void write(int value) {
    // Only the low eight bits count, as OutputStream requires; 0x1FF adds the byte 0xFF.
    messageDigest.update((byte) value);
  }

  public byte[] getDigest() {
    // digest() resets the MessageDigest, so the first result is cached and later writes no longer
    // change what this returns.
    if (digest == null) {
      digest = messageDigest.digest();
    }
    return digest;
  }

}
