/*
 * Parses a BER SEQUENCE into a TaggedTriple using TaggedValue's default template followed by two
 * INTEGER templates, then casts the three decoded elements by position.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedTripleDecoder implements ASN1Template {
   private SEQUENCE.Template registry = new SEQUENCE.Template();

   public TaggedTripleDecoder() {
      super();
      this.registry.addElement(TaggedValue.getDefaultTemplate());
      this.registry.addElement(INTEGER.getTemplate());
      this.registry.addElement(INTEGER.getTemplate());
   }

   public boolean tagMatch(Tag tag) {
      return TaggedTriple.getDefaultTag().equals(tag);
   }

   /**
    * Defaults to TaggedTriple's SEQUENCE tag, the same tag that tagMatch accepts.
    */
   public ASN1Value decode(InputStream i) throws InvalidBERException, IOException {
      return this.decode(TaggedTriple.getDefaultTag(), i);
   }

   public ASN1Value decode(Tag tag, InputStream i) throws InvalidBERException, IOException {
      // Index 0 comes from TaggedValue's template and indexes 1 and 2 from the INTEGER templates,
      // so these casts follow the order set in the constructor.
      SEQUENCE sequence = (SEQUENCE)this.registry.decode(tag, i);
      return new TaggedTriple((TaggedValue)sequence.elementAt(0), (INTEGER)sequence.elementAt(1), (INTEGER)sequence.elementAt(2));
   }
}
