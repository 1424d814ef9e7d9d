package pl.com.galmelix.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ChoiceDecoder implements org.mozilla.jss.asn1.h {

  private aa registry = new aa();

  {
    registry.b(FirstElement.getTemplate());
    registry.b(SecondElement.getTemplate());
  }

  @Override
  public boolean a(ai aiType) {
    return ChoiceSequence.getTypeTag().equals(aiType);
  }

  @Override
  public org.mozilla.jss.asn1.j a(InputStream inStream)
      throws InvalidBERException, IOException {
    return a(ChoiceSequence.getTypeTag(), inStream);
  }



  @Override
  public org.mozilla.jss.asn1.j a(ai iTag, InputStream iStream)
      throws InvalidBERException, IOException {
    ad sequence = (ad) registry.a(iTag, iStream);

    org.mozilla.jss.asn1.j alpha = sequence.a(0);
    if (alpha != null && sequence.a(1) != null) {
      return new ChoiceSequence((FirstElement) sequence.a(0),
                  (SecondElement) sequence.a(1));
    }
    if (alpha != null) {
      return new ChoiceSequence((FirstElement) sequence.a(0));
    }
    alpha = sequence.a(1);
    if (alpha != null) {
      return new ChoiceSequence((SecondElement) sequence.a(1));
    }

    return new ChoiceSequence();

  }



}
