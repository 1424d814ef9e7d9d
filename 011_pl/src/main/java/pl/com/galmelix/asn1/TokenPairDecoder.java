/*
 * Parses a BER SEQUENCE of an OBJECT IDENTIFIER followed by an explicitly tagged value into a
 * TokenPair.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TokenPairDecoder implements ASN1Template {
   private SEQUENCE.Template registry = new SEQUENCE.Template();

   public TokenPairDecoder() {
      super();
      this.registry.addElement(OBJECT_IDENTIFIER.getTemplate());
      // The second element must be wrapped in the explicit tag Tag.get(0L) around any inner value.
      // It comes back as an EXPLICIT whose content is an ANY.
      EXPLICIT.Template entry = new EXPLICIT.Template(Tag.get(0L), ANY.getTemplate());
      this.registry.addElement(entry);
   }

   public boolean tagMatch(Tag tag) {
      return TokenPair.TAG.equals(tag);
   }

   public ASN1Value decode(InputStream i) throws InvalidBERException, IOException {
      return this.decode(TokenPair.TAG, i);
   }

   public ASN1Value decode(Tag tag, InputStream i) throws IOException, InvalidBERException {
      SEQUENCE sequence = (SEQUENCE)this.registry.decode(tag, i);
      // Positions 0 and 1 follow the order in which the constructor added the template elements.
      OBJECT_IDENTIFIER first = (OBJECT_IDENTIFIER)sequence.elementAt(0);
      EXPLICIT second = (EXPLICIT)sequence.elementAt(1);
      return new TokenPair(first, second);
   }
}
