package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of {@link PairValue} (in no part; written as 004's {@code cert2.Name2}, the template of its twin
 * {@code TypePair}).
 */
public class PairValueFactory implements ASN1Template {

  private final SEQUENCE.Template template = new SEQUENCE.Template();

  /**
   * Both times are required and read in this order. Swapping these lines swaps the two PairValue
   * arguments.
   */
  public PairValueFactory() {
    template.addElement(GeneralizedTime.getTemplate());
    template.addElement(GeneralizedTime.getTemplate());
  }

  @Override
  public boolean tagMatch(Tag tag) {
    return PairValue.tag.equals(tag);
  }

  @Override
  public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
    // An untagged decode falls back to PairValue.tag, the only tag tagMatch accepts.
    return decode(PairValue.tag, istream);
  }

  @Override
  public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
    SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
    return new PairValue((GeneralizedTime) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
  }
}
