/*
 * Decodes the three-way choice: a Certificate under its own tag, an ANY under context tag [0], or
 * a value read by Record.getDecoder() under context tag [1]. The CHOICE template reads whichever
 * alternative matches. decode then maps the tag it reports to a kind number and wraps the value in
 * a CertificateChoice. The implicit-tag form ignores the tag it is given and delegates to the
 * plain form.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.cert2.Record;

public class TaggedChoiceTemplate implements ASN1Template {
   private CHOICE.Template types = new CHOICE.Template();

   public TaggedChoiceTemplate() {
      // Added without a tag, so the certificate is matched by its own SEQUENCE tag, and the other
      // two alternatives are told apart from it by their context tags.
      this.types.addElement(Certificate.getTemplate());
      this.types.addElement(new Tag(0L), ANY.getTemplate());
      this.types.addElement(new Tag(1L), Record.getDecoder());
   }

   @Override
   public boolean tagMatch(Tag tag) {
      return this.types.tagMatch(tag);
   }

   @Override
   public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
      boolean nodesFound = Strings.lookupNodes() != null;
      CHOICE typePair = (CHOICE)this.types.decode(istream);
      // The reported tag decides the kind. When Strings.lookupNodes() returns null, SEQUENCE maps
      // to 0, [0] maps to 1, and [1] maps to 2.
      Tag implicitTag = typePair.getTag();

      {
         boolean matched = implicitTag.equals(SEQUENCE.TAG);
         if (!nodesFound) {
            if (matched) {
               return new CertificateChoice(0, typePair.getValue());
            }

            if (implicitTag.equals(Tag.get(0L))) {
               return new CertificateChoice(1, typePair.getValue());
            }

            matched = implicitTag.equals(Tag.get(1L));
         }

         if (matched) {
            return new CertificateChoice(2, typePair.getValue());
         }

         // A tag matching none of the branches yields null rather than an exception.
         return null;
      }
   }

   @Override
   public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
      // implicitTag is ignored, so this behaves exactly as decode(istream).
      return this.decode(istream);
   }

   private static IOException passThrough(IOException ex) {
      return ex;
   }
}
