/*
 * Decodes BER input into AlgorithmIdentifier values by running a two-element JSS SEQUENCE
 * template, a JSS AlgorithmIdentifier then an OCTET STRING, and wrapping the decoded pieces.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class AlgorithmIdentifierDecoder implements ASN1Template {
   private SEQUENCE.Template registry = new SEQUENCE.Template();

   public AlgorithmIdentifierDecoder() {
      super();
      // The order here must match the positions read in decode: index 0 is cast to the JSS
      // AlgorithmIdentifier and index 1 to OCTET_STRING.
      this.registry.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
      this.registry.addElement(OCTET_STRING.getTemplate());
   }

   public boolean tagMatch(Tag tag) {
      return AlgorithmIdentifier.getDefaultTag().equals(tag);
   }

   /**
    * Uses the universal SEQUENCE tag that AlgorithmIdentifier also reports from getTag.
    */
   public ASN1Value decode(InputStream i) throws InvalidBERException, IOException {
      return this.decode(AlgorithmIdentifier.getDefaultTag(), i);
   }

   public ASN1Value decode(Tag tag, InputStream i) throws InvalidBERException, IOException {
      SEQUENCE sequence = (SEQUENCE)this.registry.decode(tag, i);
      return new AlgorithmIdentifier((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)sequence.elementAt(0), (OCTET_STRING)sequence.elementAt(1));
   }
}
