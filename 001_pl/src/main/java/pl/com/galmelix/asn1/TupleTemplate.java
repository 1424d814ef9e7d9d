/*
 * Decodes a Tuple from a SEQUENCE of a required OCTET STRING followed by an optional element read
 * by TaggedPair's decoder, with both decode entry points ending in the implicit-tag form.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TupleTemplate implements ASN1Template {
   private SEQUENCE.Template types;

   public TupleTemplate() {
      this.types = new SEQUENCE.Template();
      this.types.addElement(OCTET_STRING.getTemplate());
      // Optional, so input holding only the name decodes with slot 1 null.
      this.types.addOptionalElement(TaggedPair.getDecoder());
   }

   @Override
   public boolean tagMatch(Tag tag) {
      return Tuple.tag().equals(tag);
   }

   @Override
   public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
      return this.decode(Tuple.tag(), istream);
   }

   @Override
   public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.types.decode(implicitTag, istream);
      // Always uses the two-argument constructor, so a missing slot 1 reaches it as a null value.
      return new Tuple((OCTET_STRING)seq.elementAt(0), (TaggedPair)seq.elementAt(1));
   }
}
