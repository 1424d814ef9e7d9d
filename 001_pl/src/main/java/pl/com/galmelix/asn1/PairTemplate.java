/*
 * Decodes a Pair from a BER SEQUENCE holding a required object identifier followed by a required
 * value of any type. Both decode methods end in the implicit-tag form, which casts the slots in
 * that order.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class PairTemplate implements ASN1Template {
   private SEQUENCE.Template types;

   public PairTemplate() {
      this.types = new SEQUENCE.Template();
      this.types.addElement(OBJECT_IDENTIFIER.getTemplate());
      // Not optional, so the sequence template rejects input that lacks the second element rather
      // than yielding a Pair with a null value.
      this.types.addElement(ANY.getTemplate());
   }

   @Override
   public boolean tagMatch(Tag tag) {
      return Pair.tag().equals(tag);
   }

   @Override
   public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
      return this.decode(Pair.tag(), istream);
   }

   @Override
   public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.types.decode(implicitTag, istream);
      return new Pair((OBJECT_IDENTIFIER)seq.elementAt(0), (ANY)seq.elementAt(1));
   }
}
