/*
 * Wraps a PBEKeySpec as a PBEKey, keeping an algorithm name, a type, a key length and an IV length
 * next to it, while password, salt and iteration count are read straight from the spec. getEncoded
 * turns the password into bytes through b's static helpers: two bytes per character for
 * PKCS12TYPE, one byte per character otherwise.
 */
package org.mozilla.jss.b.a;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

import pl.com.galmelix.xml.NodeHolder;

public class a implements PBEKey {
  private final static String g;
  String a;
  int b_2;
  int c;
  int d;
  PBEKeySpec e;
  boolean f = false;

  static {
    // the format name is stored obfuscated
    char[] chars = "".toCharArray();
    int k = 0;
    do {
      int key;
      switch (k % 7) {
        case 0:
          key = 59;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 46;
          break;
        case 4:
          key = 69;
          break;
        case 5:
          key = 56;
          break;
        default:
          key = 82;
          break;
      }
      chars[k] = (char) (chars[k] ^ (76 ^ key));
      k++;
    } while (k < chars.length);
    g = new String(chars).intern();
  }

/**
 *  key type whose password is encoded with one byte per character
 */
public static int PKCS5TYPE = 1;


/**
 *  key type whose password is encoded with two bytes per character
 */
public static int PKCS12TYPE = 2;


public a(String algorithm, int type, int keyLength,
    int ivLength, PBEKeySpec keySpec) {

	String[] guard = b.d();
  this.a = algorithm;
  this.b_2 = type;
  this.c = keyLength;
  this.d = ivLength;
  this.e = keySpec;

  // If NodeHolder reports no instances, a non-null array is installed as b's shared guard, which
  // the encoders in b check before producing any bytes.
  if (NodeHolder.getInstances() == null) b.b(new String[3]);

}

public String getAlgorithm() { return a; }
public String getFormat() {return g;}
public byte[] getEncoded() { 
  // return encoded format of the password..
	String[] guard = b.d();
  // With PKCS12TYPE the password "ab" becomes 00 61 00 62 00 00, while any other type, such as
  // PKCS5TYPE, gives 61 62.
  if (guard != null && b_2 == PKCS12TYPE) {
    return b.c(e.getPassword());
  }
  else {
    return b.a(e.getPassword());
  }
}

public char[] getPassword() { return e.getPassword();}
public byte[] getSalt() {return e.getSalt(); }
public int getIterationCount() {return e.getIterationCount(); }
}
