/*
 * Decodes a BER CHOICE between a PrintableString and an INTEGER and turns the chosen alternative
 * into a TaggedValue that records which tag it carried.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.PrintableString;

import pl.com.galmelix.xml.XmlNodeBase;

public class TaggedValueDecoder implements ASN1Template {
   private CHOICE.Template registry = new CHOICE.Template();

   public TaggedValueDecoder() {
      super();
      this.registry.addElement(PrintableString.getTemplate());
      this.registry.addElement(INTEGER.getTemplate());
   }

   public boolean tagMatch(Tag tag) {
      return this.registry.tagMatch(tag);
   }

   /**
    * The tag argument is ignored. A CHOICE has no tag of its own, so the alternative's tag is
    * always read from the stream.
    */
   public ASN1Value decode(Tag tag, InputStream i) throws InvalidBERException, IOException {
      return this.decode(i);
   }

   public ASN1Value decode(InputStream i) throws IOException, InvalidBERException {
      XmlNodeBase[] nodes = NodeCache.getNodes();
      CHOICE seq = (CHOICE)this.registry.decode(i);
      Tag tag = seq.getTag();

      boolean matches = tag.equals(PrintableString.TAG);
      // With a non-null node array, a PrintableString becomes a TaggedValue labelled
      // PrintableString.TAG. A chosen tag equal to Tag.get(0L) becomes one labelled INTEGER.TAG,
      // and any other tag returns null.
      if (nodes != null) {
         if (matches) {
            return new TaggedValue(PrintableString.TAG, seq.getValue());
         }

         matches = tag.equals(Tag.get(0L));
      }

      return matches ? new TaggedValue(INTEGER.TAG, seq.getValue()) : null;
   }
}
