package pl.com.galmelix.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of a <code>ChoiceValue</code> (in no part; written from the class it decodes, in the shape of
 * 011's <code>asn1.codec.WrapperChoiceDecoder</code>): an <code>IA5String</code> or the sequence that
 * <code>ChoiceDecoder</code> reads.
 */
public class ChoiceValueFactory implements ASN1Template {

  private CHOICE.Template registry = new CHOICE.Template();

  /**
   * tagMatch delegates to this CHOICE, so it accepts the tag of either alternative: an IA5String
   * or whatever ChoiceDecoder matches.
   */
  public ChoiceValueFactory() {
    registry.addElement(IA5String.getTemplate());
    registry.addElement(new ChoiceDecoder());
  }

  @Override
  public boolean tagMatch(Tag tag) {
    return registry.tagMatch(tag);
  }

  @Override
  public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
    CHOICE choice = (CHOICE) registry.decode(istream);
    // ChoiceValue is built from the chosen alternative's value, not from the CHOICE wrapper.
    return new ChoiceValue(choice.getValue());
  }

  @Override
  public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
    // The given tag is ignored, because an untagged CHOICE has no tag of its own and the
    // alternative's tag in the stream decides.
    return decode(istream);
  }
}
