package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

/**
 * Decoder for TaggedSequence: the Envelope2, then the optional sequence of extensions, in the
 * order the value encodes them.
 */
public class Builder implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag type ) {
      return TaggedSequence.getDefaultTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(TaggedSequence.getDefaultTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.template.decode(type, istream);
      // Element 1 is null when the optional extensions are absent, and TaggedSequence then
      // receives null.
      return new TaggedSequence((Envelope2)seq.elementAt(0), (SEQUENCE)seq.elementAt(1));
   }

   public Builder() {
      this.template = new SEQUENCE.Template();
      this.template.addElement(Envelope2.getDecoder());
      // Only the extensions are optional. The Envelope2 is required, and decoding fails without
      // it.
      this.template.addOptionalElement(new SEQUENCE.OF_Template(Extension.getTemplate()));
   }
}
