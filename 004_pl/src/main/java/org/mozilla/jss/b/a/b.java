/*
 * Provides static helpers that turn a password's chars into bytes, plus instance state for a key
 * derivation: a salt, a secret and an iteration count. The three values are set together by
 * a(byte[], byte[], int) and read back through a(), b() and c(). A static array held in d acts as
 * a shared guard. The class initializer installs one when none is set, and the encoders here and
 * the derivation in c do their work only while it is non-null.
 */
package org.mozilla.jss.b.a;

public abstract class b {

/**
*  Converts each character of the password to a single byte.
*/
  public static byte[] a(char[] password) {
	String[] guard = d();
    byte[] valBytes = new byte[password.length];
    for (int idx = 0; guard == null || idx != valBytes.length; idx++) {      
      if (guard == null) break;

      valBytes[idx] = (byte) password[idx];
    }
    return valBytes;
  }

  public static byte[] b(char[] password) {
    return null;
  }

/**
*  Converts the password to two bytes per character followed by a
*  terminating zero character.
*/
  public static byte[] c(char[] password) {
	String[] guard = d();
    int bufferSize = password.length;
    // An empty password keeps a size of zero, so it yields an empty array with no terminator.
    // Otherwise "ab" gives (2+1)*2 = 6 bytes, and the last two stay zero.
    if (guard != null && bufferSize > 0) {
      bufferSize = (password.length +1) * 2;
    }
    byte bval = 0;
    byte[] valBytes = new byte[bufferSize];
    for (int idx = 0; guard == null || idx != password.length; idx++) {
      if (guard ==null) break;

      bval = (byte) ( (int) (password[idx] >>> 8));
      // Take high byte first, then low byte...
      valBytes[(idx * 2)] = bval;
      bval = (byte) (password[idx]);
      valBytes[(idx * 2)+1] = bval;
    }

    return valBytes;

  }

  protected byte[] a;
  protected byte[] b_2;
  protected int c;

  protected b() {

  }

  static {
    if (d() == null) b(new String[2]);
  }
  public void a(byte[] salt, byte[] secret, int iterations) {
    this.a = salt;
    this.b_2 = secret;
    this.c = iterations;
  }

  public byte[] a() { return a; }
  public byte[] b() { return b_2; }
  public int c() { return c; }

  private static String[] d;
  public static void b(String[] guard) {
    b.d = guard;
  }

  public static String[] d() {
    return d;
  }


}
