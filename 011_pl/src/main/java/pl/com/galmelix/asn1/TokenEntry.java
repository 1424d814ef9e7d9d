/*
 * Represents an ASN.1 SEQUENCE of an OBJECT IDENTIFIER and a value of any type. The value is kept
 * as an ANY, so its inner encoding is carried as is. Both encode methods write the SEQUENCE filled
 * by the constructor, and TokenEntryDecoder, from getDecoder, rebuilds instances from the same two
 * elements.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public class TokenEntry implements ASN1Value {
   private OBJECT_IDENTIFIER label;
   private ANY value;
   private SEQUENCE sequence = new SEQUENCE();
   private static final Tag TAG;
   private static final TokenEntryDecoder DECODER;

   public TokenEntry(OBJECT_IDENTIFIER label, ANY value) {
      super();
      this.label = label;
      this.value = value;
      this.sequence.addElement(label);
      this.sequence.addElement(value);
   }

   public OBJECT_IDENTIFIER getLabel() {
      return this.label;
   }

   /**
    * Changes only the field that getLabel reads; the SEQUENCE that encode writes still holds the
    * constructor's label, and setValue works the same way.
    */
   public void setLabel(OBJECT_IDENTIFIER label) {
      this.label = label;
   }

   public ANY getValue() {
      return this.value;
   }

   public void setValue(ANY value) {
      this.value = value;
   }

   public Tag getTag() {
      return TAG;
   }

   public void encode(OutputStream o) throws IOException {
      this.sequence.encode(o);
   }

   public void encode(Tag tag, OutputStream o) throws IOException {
      this.sequence.encode(tag, o);
   }

   public static TokenEntryDecoder getDecoder() {
      return DECODER;
   }

   static Tag getDefaultTag() {
      return TAG;
   }

   static {
      TAG = SEQUENCE.TAG;
      DECODER = new TokenEntryDecoder();
   }
}
