/*
 * Reads a BER SEQUENCE of an OBJECT IDENTIFIER and an ANY through a JSS template and wraps the two
 * decoded elements in a TokenEntry.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TokenEntryDecoder implements ASN1Template {
   private SEQUENCE.Template registry = new SEQUENCE.Template();

   public TokenEntryDecoder() {
      super();
      this.registry.addElement(OBJECT_IDENTIFIER.getTemplate());
      // ANY accepts an element with any tag, so the second element is returned in raw form for the
      // caller to interpret.
      this.registry.addElement(ANY.getTemplate());
   }

   public boolean tagMatch(Tag tag) {
      return TokenEntry.getDefaultTag().equals(tag);
   }

   /**
    * Uses TokenEntry's SEQUENCE tag, the same one that tagMatch checks.
    */
   public ASN1Value decode(InputStream i) throws InvalidBERException, IOException {
      return this.decode(TokenEntry.getDefaultTag(), i);
   }

   public ASN1Value decode(Tag tag, InputStream i) throws InvalidBERException, IOException {
      SEQUENCE sequence = (SEQUENCE)this.registry.decode(tag, i);
      return new TokenEntry((OBJECT_IDENTIFIER)sequence.elementAt(0), (ANY)sequence.elementAt(1));
   }
}
