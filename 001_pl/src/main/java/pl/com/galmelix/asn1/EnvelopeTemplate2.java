/*
 * Decodes the form that Envelope3 writes: a SEQUENCE in which the BOOLEAN and the INTEGER may each
 * be missing. The decoded slots are copied onto a default Envelope3, so a missing BOOLEAN reads
 * back as false and a missing INTEGER as null. This matches the encoder, which drops a false
 * BOOLEAN.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class EnvelopeTemplate2 implements ASN1Template {
   SEQUENCE.Template types;

   public EnvelopeTemplate2() {
      this.types = new SEQUENCE.Template();
      // The two optional elements carry different universal tags, which is how the sequence
      // template tells which one is present when only one appears.
      this.types.addOptionalElement(BOOLEAN.getTemplate());
      this.types.addOptionalElement(INTEGER.getTemplate());
   }

   @Override
   public boolean tagMatch(Tag tag) {
      return Envelope3.TAG.equals(tag);
   }

   @Override
   public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
      return this.decode(Envelope3.TAG, istream);
   }

   @Override
   public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.types.decode(implicitTag, istream);
      // Starting from the default constructor means first is never null after decoding, which
      // encode relies on when it calls toBoolean.
      Envelope3 str = new Envelope3();

      // Both elements are optional and told apart by their tags, so an absent one leaves its slot
      // null.
      ASN1Value optionalValue = seq.elementAt(0);
      if (optionalValue != null) {
         str.setFirst((BOOLEAN)seq.elementAt(0));
      }

      // The second element is set only when slot 1 is present.
      optionalValue = seq.elementAt(1);

      if (optionalValue != null) {
         str.setSecond((INTEGER)seq.elementAt(1));
      }

      return str;
   }

   private static InvalidBERException passThrough(InvalidBERException ex) {
      return ex;
   }
}
