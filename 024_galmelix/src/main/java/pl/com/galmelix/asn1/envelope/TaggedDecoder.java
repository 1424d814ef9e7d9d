package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.asn1.ValueTemplate;

public class TaggedDecoder implements org.mozilla.jss.asn1.h {

  private org.mozilla.jss.asn1.r registry = new org.mozilla.jss.asn1.r();

  {
    Z wrap = new Z(new ValueTemplate());
    registry.a(wrap);
    registry.a(new ai(0L), new SubjectHolderTemplate());
  }

  @Override
  public boolean a(ai arg0) {
    return registry.a(arg0);
  }


  @Override
  public org.mozilla.jss.asn1.j a(InputStream in) throws IOException, InvalidBERException {

    int currentMode = TaggedValue.computeMode();
    org.mozilla.jss.asn1.q decoded = (org.mozilla.jss.asn1.q) registry.a(in);
    ai tag = decoded.a_3();
    if (1 < currentMode) {

      if (tag.equals(new ai(0L))) {
        TaggedValue value = new TaggedValue((SubjectHolder) decoded.a_4());
        return value;
      } else {
        return null;
      }
    } else if (tag == null) {
      return null;
    } else {
      if (tag.equals(new ai(0L))) {
        TaggedValue value = new TaggedValue((SubjectHolder) decoded.a_4());
        return value;
      } else {
        return null;
      }
    }
  }

  @Override
  public org.mozilla.jss.asn1.j a(ai arg0, InputStream in) throws InvalidBERException,
      IOException {

    return this.a(in);
  }}
