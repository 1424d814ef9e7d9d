package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Envelope decoder.
 *
 */
public class EnvelopeDecoder implements org.mozilla.jss.asn1.h {

  private aa decoders;
  
  public EnvelopeDecoder() {
    decoders = new aa();
    decoders.a(new RecordDecoder());
    decoders.a(org.mozilla.jss.d.c.d.c());
    decoders.a(org.mozilla.jss.asn1.k.f());
  }
  
  public boolean a(ai tag) {
    return Envelope.getDefaultTag().equals(tag);
  }

  public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException, IOException {
    return a(Envelope.getDefaultTag(), is);
  }

  public org.mozilla.jss.asn1.j a(ai tag, InputStream is) 
    throws InvalidBERException, IOException {
    ad seq = (ad)decoders.a(tag, is);
    int mode = TaggedValue.getMode();
    EnvelopeHeader hdr = (EnvelopeHeader) seq.a(0);
    org.mozilla.jss.asn1.k cnt = (org.mozilla.jss.asn1.k) seq.a(2);
    byte[] content = null;
    if(mode != 0 || cnt.e() == 0)
      content = cnt.b();
    else throw new InvalidBERException(EnvelopeDecoder.message);
    Envelope env = new Envelope(hdr, (org.mozilla.jss.d.c.d) seq.a(1), content);
    return env;
  }

  private static final String message;

  static {
      message = decode("", 53);
  }

  private static String decode(String text, int key) {
      char[] chars = text.toCharArray();
      int pos = 0;
      do {
        chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
      } while (++pos < chars.length);
      return new String(chars).intern();
  }

  private static int mask(int pos) {
      switch (pos % 7) {
      case 0:
        return 107;
      case 1:
        return 1;
      case 2:
        return 102;
      case 3:
        return 125;
      case 4:
        return 77;
      case 5:
        return 7;
      default:
        return 85;
      }
  }

}
