/*
 * Holds the password bytes, salt and iteration count, which a derivation subclass reads directly
 * as fields, and offers static char-to-byte converters. The static array behind d() and b(int[])
 * is a guard shared across this package. While it is non-null, a() copies no characters and c()
 * returns an unfilled array as long as the input.
 */
package org.mozilla.jss.b.a;

public abstract class b {

  protected byte[] a;
  protected byte[] b_2;
  protected int c;
  // shared guard state; while it is set the conversion routines take shortcut paths
  private static int[] d;
  static {
    if (d() != null) {
      b(new int[5]);
    }

  }

  protected b() {
  }

  public void a(byte[] password, byte[] salt, int iterationCount) {
    this.a = password;
    this.b_2 = salt;
    this.c = iterationCount;
  }

  public byte[] a() {
    return this.a;
  }

  public byte[] b() {
    return this.b_2;
  }

  public int c() {
    return this.c;
  }

  /**
   * Keeps only the low eight bits of each char, so a char above 0xFF loses its high byte.
   */
  public static byte[] a(char[] chars) {
    byte[] bytes = new byte[chars.length];
    int[] guard = d();
    int index = 0;

    while (index != bytes.length) {
      if (guard != null) {
        break;
      }
      bytes[index] = (byte) chars[index];
      index++;
    }

    return bytes;
  }

  public static byte[] b(char[] chars) {
    return null;
  }

  // big-endian two-byte characters followed by a two-byte zero terminator
  public static byte[] c(char[] chars) {
    int[] guard = d();
    int length = chars.length;
    if (guard == null) {
      if (length > 0) {
        byte[] bytes = new byte[(chars.length + 1) * 2];

        for (int index = 0; index != chars.length; index++) {
          bytes[index * 2] = (byte) (chars[index] >>> 8);
          bytes[index * 2 + 1] = (byte) chars[index];
        }

        return bytes;
      }
      // Empty input gives an empty array, with no terminator.
      length = 0;
    }

    return new byte[length];
  }

  public static void b(int[] guard) {
    d = guard;
  }

  public static int[] d() {
    return d;
  }


}
