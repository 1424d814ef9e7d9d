/*
 * Implements PBEKey over a PBEKeySpec and adds an algorithm name, a type flag, and key and IV
 * lengths. Password, salt and iteration count are read from the spec on each call instead of being
 * held here. getEncoded turns the password into bytes through the static converters in b. Creating
 * an instance can set b's shared guard array, and that changes how later conversions in b and c
 * behave.
 */
package org.mozilla.jss.b.a;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import pl.com.galmelix.xml.XmlNodeBase;

public class a implements PBEKey {

  String a;
  PBEKeySpec e;
  boolean f;
  public static int PKCS5TYPE;
  public static int PKCS12TYPE;
  /**
   * Type flag compared with PKCS12TYPE in getEncoded; any other value, PKCS5TYPE included, gets
   * the one-byte-per-char encoding.
   */
  int b_2;
  int c;
  int d;
  private static final String g;
  // decodes the packed format string
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 110;
          break;
        case 4:
          key = 77;
          break;
        case 5:
          key = 101;
          break;
        default:
          key = 96;
          break;
      }
      chars[index] = (char) (chars[index] ^ (59 ^ key));
      index++;
    } while (index < chars.length);

    g = new String(chars).intern();
    PKCS5TYPE = 1;
    PKCS12TYPE = 2;
  }

  public a(String algorithm, int type, int keyLength, int ivLength, PBEKeySpec keySpec) {
    this.f = false;
    this.a = algorithm;
    this.b_2 = type;
    this.c = keyLength;
    this.d = ivLength;
    this.e = keySpec;
    if (XmlNodeBase.getRegistry() == null) {
      b.b(new int[5]);
    }

  }

  @Override
  public String getAlgorithm() {
    return this.a;
  }

  @Override
  public String getFormat() {
    return g;
  }

  @Override
  public byte[] getEncoded() {
    int[] guard = b.d();
    // PKCS12TYPE with no guard uses b.c, so "ab" becomes 6 bytes: two per char plus a two-byte
    // zero terminator. Otherwise b.a gives one byte per char.
    if (guard == null && this.b_2 == PKCS12TYPE) {
      return b.c(this.e.getPassword());
    }
    return b.a(this.e.getPassword());
  }

  @Override
  public char[] getPassword() {
    return this.e.getPassword();
  }

  @Override
  public byte[] getSalt() {
    return this.e.getSalt();
  }

  @Override
  public int getIterationCount() {
    return this.e.getIterationCount();
  }
}
