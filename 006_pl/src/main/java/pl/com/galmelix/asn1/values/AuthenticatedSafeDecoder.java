/*
 * Decodes a SEQUENCE made of a Container2 followed by an optional explicit [0] PairValue into an
 * AuthenticatedSafe. The template is built in the constructor, and both decode overloads end in
 * the same template call.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class AuthenticatedSafeDecoder implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag type ) {
      return AuthenticatedSafe.getDefaultTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(AuthenticatedSafe.getDefaultTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      // The tag passed in is not used here; the template decodes with its own default SEQUENCE
      // tag.
      SEQUENCE seq = (SEQUENCE)this.template.decode(istream);
      boolean notInitialized = FlagDecoder.isNotInitialized();
      PairValue field_Info = null;

      // An absent optional element comes back as null. With the flag cleared, a present one is an
      // EXPLICIT wrapper whose content is the PairValue, and null gives an AuthenticatedSafe with
      // no extra.
      org.mozilla.jss.asn1.ASN1Value value = seq.elementAt(1);
      if (!notInitialized || value != null) {
         if (notInitialized) {
            value = ((EXPLICIT)seq.elementAt(1)).getContent();
         }

         field_Info = (PairValue)value;
      }

      return new AuthenticatedSafe((Container2)seq.elementAt(0), field_Info);
   }

   public AuthenticatedSafeDecoder() {
      this.template = new SEQUENCE.Template();
      this.template.addElement(Container2.getDecoder());
      this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new PairDecoder()));
   }
}
