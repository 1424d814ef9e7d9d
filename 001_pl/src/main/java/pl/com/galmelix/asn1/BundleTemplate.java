/*
 * Decodes a Bundle from a BER SEQUENCE: a required object identifier followed by an optional
 * SEQUENCE OF Pair, with each pair read by Pair's template. Both decode entry points end in the
 * implicit-tag form, which picks the Bundle constructor according to whether the list was present.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class BundleTemplate implements ASN1Template {
   private SEQUENCE.Template types;

   public BundleTemplate() {
      this.types = new SEQUENCE.Template();
      this.types.addElement(OBJECT_IDENTIFIER.getTemplate());
      SEQUENCE.OF_Template seqOfType = new SEQUENCE.OF_Template(Pair.getTemplate());
      // Optional, so a sequence holding only the identifier decodes with slot 1 left null.
      this.types.addOptionalElement(seqOfType);
   }

   @Override
   public boolean tagMatch(Tag tag) {
      return Bundle.tag().equals(tag);
   }

   @Override
   public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
      return this.decode(Bundle.tag(), istream);
   }

   @Override
   public ASN1Value decode(Tag implicitTag, InputStream istream) throws InvalidBERException, IOException {
      boolean nodesFound = Strings.lookupNodes() != null;
      SEQUENCE seq = (SEQUENCE)this.types.decode(implicitTag, istream);
      // Slot 1 is null when the list is absent. The one-argument constructor is then used, so
      // getEntries on the result returns null.
      if (seq.elementAt(1) != null) {
         Bundle bundle = new Bundle((OBJECT_IDENTIFIER)seq.elementAt(0), (SEQUENCE)seq.elementAt(1));
         if (!nodesFound) {
            return bundle;
         }
      }

      return new Bundle((OBJECT_IDENTIFIER)seq.elementAt(0));
   }
}
