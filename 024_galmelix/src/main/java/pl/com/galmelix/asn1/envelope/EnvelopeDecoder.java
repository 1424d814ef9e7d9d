/*
 * Reads an envelope SEQUENCE of three elements in the order Envelope writes them, then builds an
 * Envelope from the decoded parts. Element 0 is cast to EnvelopeHeader, so RecordDecoder must
 * yield that type.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Envelope decoder.
 *
 */
public class EnvelopeDecoder implements org.mozilla.jss.asn1.ASN1Template {

  private SEQUENCE.Template decoders;
  
  public EnvelopeDecoder() {
    decoders = new SEQUENCE.Template();
    decoders.addElement(new RecordDecoder());
    decoders.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
    decoders.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
  }
  
  /**
   * Only the universal SEQUENCE tag matches, so implicitly tagged envelopes must be read through
   * decode(Tag, InputStream).
   */
  public boolean tagMatch(Tag tag) {
    return Envelope.getDefaultTag().equals(tag);
  }

  public org.mozilla.jss.asn1.ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
    return decode(Envelope.getDefaultTag(), is);
  }

  public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream is) 
    throws InvalidBERException, IOException {
    SEQUENCE seq = (SEQUENCE)decoders.decode(tag, is);
    int mode = TaggedValue.getMode();
    EnvelopeHeader hdr = (EnvelopeHeader) seq.elementAt(0);
    org.mozilla.jss.asn1.BIT_STRING cnt = (org.mozilla.jss.asn1.BIT_STRING) seq.elementAt(2);
    byte[] content = null;
    // getPadCount is the number of unused bits in the last byte. In mode 0 a count of, say, 3
    // throws InvalidBERException. A nonzero mode accepts it and takes the bytes as they are.
    if(mode != 0 || cnt.getPadCount() == 0)
      content = cnt.getBits();
    else throw new InvalidBERException(EnvelopeDecoder.message);
    Envelope env = new Envelope(hdr, (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(1), content);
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
