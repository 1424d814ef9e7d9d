/*
 * Pairs a content-type object with a content value and builds from them an ad, which both output
 * methods delegate to. The constructor turns the value into an org.mozilla.jss.asn1.e, either
 * keeping it as it is or encoding with i.a and reparsing the bytes through e.d(). Whether l.c()
 * reports true decides whether the arguments are checked and which object gets re-encoded. The
 * static block fills the message table f_2, sets the shared d returned by a_3 and d(), and creates
 * the single n returned by c().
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

  private static final n e_2;
  private static final String[] f_2;
  // decodes the packed constant strings
  static {
    String[] decoded = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '"';
    int position = -1;

    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 4;
            break;
          case 1:
            key = 82;
            break;
          case 2:
            key = 44;
            break;
          case 3:
            key = 45;
            break;
          case 4:
            key = 49;
            break;
          case 5:
            key = 8;
            break;
          default:
            key = 72;
            break;
        }
        chars[index] = (char) (chars[index] ^ (74 ^ key));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      if ((position += partLength) < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      break;
    }

    f_2 = decoded;
    d = ad.e;
    e_2 = new n();
  }
  private static final ai d;
  private ad c;
  private T a;
  private org.mozilla.jss.asn1.e b;


  /**
   * Null when l.c() was true at construction, since only the checked path stores the type.
   */
  public T a_4() {
    return this.a;
  }

  public org.mozilla.jss.asn1.e b() {
    return this.b;
  }

  public m(T contentTypeOid, org.mozilla.jss.asn1.j contentValue) {
    // when l.c() is set, validation is skipped and the type value itself is re-encoded
    boolean alternate = l.c();
    org.mozilla.jss.asn1.j source = contentTypeOid;
    if (!alternate) {
      if (contentTypeOid == null || contentValue == null) {
        throw new IllegalArgumentException(f_2[1]);
      }
      this.a = contentTypeOid;
      source = contentValue;
    }

    // A value that is already an e is kept by reference; anything else is encoded with i.a and
    // reparsed through e.d() to get one.
    if (!alternate && source instanceof org.mozilla.jss.asn1.e) {
      this.b = (org.mozilla.jss.asn1.e) contentValue;
    } else {
      byte[] encoded = org.mozilla.jss.asn1.i.a(source);

      try {
        this.b = (org.mozilla.jss.asn1.e) org.mozilla.jss.asn1.i.a(org.mozilla.jss.asn1.e.d(), encoded);
      } catch (InvalidBERException ex) {
        // The handler only passes f_2[0] to util.f.a, so construction goes on, with b still null,
        // only if that call returns.
        org.mozilla.jss.util.f.a(f_2[0]);
      }
    }

    // The type object is added before the K that wraps tag value 0 and the content, and this fixes
    // their order in everything the two output methods write.
    this.c = new ad();
    this.c.a(contentTypeOid);
    this.c.a(new K(new ai(0L), this.b));
  }

  @Override
  public ai a_3() {
    return d;
  }

  @Override
  public void a(OutputStream stream) throws IOException {
    this.c.a(stream);
  }

  @Override
  public void a(ai tag, OutputStream stream) throws IOException {
    this.c.a(tag, stream);
  }

  public static n c() {
    return e_2;
  }

  static ai d() {
    return d;
  }

}
