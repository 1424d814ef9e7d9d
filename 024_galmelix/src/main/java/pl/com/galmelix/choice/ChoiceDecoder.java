/*
 * Decodes a SEQUENCE with two optional components, a ChoiceSequence then a ValueChoice, into an
 * Envelope built from whichever components are present. The untagged decode uses the universal
 * SEQUENCE tag. tagMatch accepts only that tag, while the tagged decode passes any given tag
 * through.
 */
package pl.com.galmelix.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.ChoiceSequence;
import pl.com.galmelix.asn1.codec.Envelope;
import pl.com.galmelix.asn1.codec.ValueChoice;

public class ChoiceDecoder implements org.mozilla.jss.asn1.ASN1Template {

  private SEQUENCE.Template registry = new SEQUENCE.Template();

  {
    // Registration order fixes the positions: element 0 is the ChoiceSequence and element 1 is the
    // ValueChoice. An absent optional component reads back as null.
    registry.addOptionalElement(ChoiceSequence.getDecoder());
    registry.addOptionalElement(ValueChoice.getDecoder());
  }

  @Override
  public boolean tagMatch(Tag aiType) {
    return SEQUENCE.TAG.equals(aiType);
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(InputStream inStream)
      throws InvalidBERException, IOException {
    return decode(SEQUENCE.TAG, inStream);
  }



  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(Tag iTag, InputStream iStream)
      throws InvalidBERException, IOException {
    SEQUENCE sequence = (SEQUENCE) registry.decode(iTag, iStream);

    org.mozilla.jss.asn1.ASN1Value alpha = sequence.elementAt(0);
    // The both-present case must be checked before the single-component cases, or one component
    // would be dropped.
    if (alpha != null && sequence.elementAt(1) != null) {
      return new Envelope((ChoiceSequence) sequence.elementAt(0),
                  (ValueChoice) sequence.elementAt(1));
    }
    if (alpha != null) {
      return new Envelope((ChoiceSequence) sequence.elementAt(0));
    }
    // This line is reached only when element 0 is null, so alpha is reused for element 1.
    alpha = sequence.elementAt(1);
    if (alpha != null) {
      return new Envelope((ValueChoice) sequence.elementAt(1));
    }

    // An empty SEQUENCE gives an Envelope with neither component.
    return new Envelope();

  }



}
