/*
 * Decodes a value that is either an IssuerAndSerialNumber or an OCTET STRING carrying implicit tag
 * 0, and wraps either one in a Holder. The CHOICE template built in the constructor does the
 * parsing, and the resulting tag tells which alternative was read.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.util.Assert;
import pl.com.galmelix.asn1.Holder;

public class ValueDecoder implements ASN1Template {
  private CHOICE.Template decoders = new CHOICE.Template();
  
  public ValueDecoder() {
    decoders.addElement(IssuerAndSerialNumber.getTemplate());
    // The implicit tag 0 keeps this alternative distinct from the SEQUENCE tag of
    // IssuerAndSerialNumber.
    decoders.addElement(new Tag(0), OCTET_STRING.getTemplate());
  }

  public boolean tagMatch(Tag tag) {
    return decoders.tagMatch(tag);
  }

  public ASN1Value decode(InputStream istream) throws IOException,
      InvalidBERException {
    CHOICE decoder = (CHOICE) decoders.decode(istream);
    // A SEQUENCE tag means IssuerAndSerialNumber and tag 0 means the octet string; any other tag
    // returns null.
    return (decoder.getTag().equals(SEQUENCE.TAG))
        ? new Holder((IssuerAndSerialNumber) decoder.getValue())
        : (decoder.getTag().equals(Tag.get(0))) 
          ? new Holder((OCTET_STRING) decoder.getValue())
          : null;
  }

  public ASN1Value decode(Tag tag, InputStream istream) throws IOException,
      InvalidBERException {
    // The caller's tag is only checked with Assert._assert and is not passed on, since each
    // alternative carries its own tag.
    Assert._assert(tagMatch(tag));
    return decode(istream);
  }

}
