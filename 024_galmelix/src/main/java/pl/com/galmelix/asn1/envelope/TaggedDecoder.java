/*
 * Decodes an ASN.1 CHOICE between a SEQUENCE OF general names and a [0]-tagged bundle. It returns
 * a TaggedValue only for the [0] alternative and null otherwise. The branch taken depends on the
 * mode kept in TaggedValue's static state, read on every call. The implicit-tag variant ignores
 * the tag it is given and decodes the plain CHOICE.
 */
package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.GeneralNameDecoder;
import pl.com.galmelix.asn1.cert2.Bundle;
import pl.com.galmelix.asn1.cert2.BundleDecoder;

public class TaggedDecoder implements org.mozilla.jss.asn1.ASN1Template {

  private org.mozilla.jss.asn1.CHOICE.Template registry = new org.mozilla.jss.asn1.CHOICE.Template();

  {
    // The SEQUENCE OF alternative matches the universal SEQUENCE tag, and the bundle alternative
    // matches context tag [0]; tagMatch accepts either.
    SEQUENCE.OF_Template wrap = new SEQUENCE.OF_Template(new GeneralNameDecoder());
    registry.addElement(wrap);
    registry.addElement(new Tag(0L), new BundleDecoder());
  }

  @Override
  public boolean tagMatch(Tag tag) {
    return registry.tagMatch(tag);
  }


  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) throws IOException, InvalidBERException {

    int currentMode = TaggedValue.computeMode();
    org.mozilla.jss.asn1.CHOICE decoded = (org.mozilla.jss.asn1.CHOICE) registry.decode(in);
    Tag tag = decoded.getTag();
    // computeMode yields only 0 or 27, so this branch runs only when TaggedValue's mode has been
    // set to 0.
    if (1 < currentMode) {

      if (tag.equals(new Tag(0L))) {
        return new TaggedValue((Bundle) decoded.getValue());
      } else {
        return null;
      }
    } else if (tag == null) {
      return null;
    } else {
      if (tag.equals(new Tag(0L))) {
        return new TaggedValue((Bundle) decoded.getValue());
      } else {
        return null;
      }
    }
  }

  @Override
  public org.mozilla.jss.asn1.ASN1Value decode(Tag implicitTag, InputStream in) throws InvalidBERException,
      IOException {

    return this.decode(in);
  }}
