/*
 * Holds an OCTET STRING name with an optional TaggedPair value, and encodes them as a SEQUENCE
 * built in the constructor. The setters change only the fields that the getters read, not that
 * SEQUENCE, so encode keeps writing the values given at construction. Decoding goes through the
 * shared TupleTemplate.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Tuple implements ASN1Value {
   private SEQUENCE entries;
   private OCTET_STRING name;
   private TaggedPair value;
   private static final Tag TAG;
   private static final TupleTemplate template;

   /**
    * The name comes first in the SEQUENCE, which is the order TupleTemplate reads back.
    */
   public Tuple(OCTET_STRING name, TaggedPair value) {
      this.name = null;
      this.value = null;
      this.name = name;
      this.value = value;
      this.entries = new SEQUENCE();
      this.entries.addElement(name);
      this.entries.addElement(value);
   }

   /**
    * Leaves value null and the SEQUENCE holding only the name, so the encoding has one element.
    */
   public Tuple(OCTET_STRING name) {
      this.name = null;
      this.value = null;
      this.name = name;
      this.entries = new SEQUENCE();
      this.entries.addElement(name);
   }

   public OCTET_STRING getName() {
      return this.name;
   }

   public void setName(OCTET_STRING name) {
      this.name = name;
   }

   public TaggedPair getValue() {
      return this.value;
   }

   public void setValue(TaggedPair value) {
      this.value = value;
   }

   @Override
   public Tag getTag() {
      return TAG;
   }

   @Override
   public void encode(OutputStream ostream) throws IOException {
      this.entries.encode(ostream);
   }

   @Override
   public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
      this.entries.encode(implicitTag, ostream);
   }

   public static TupleTemplate getTemplate() {
      return template;
   }

   static Tag tag() {
      return TAG;
   }

   static {
      // The universal SEQUENCE tag, so TupleTemplate.tagMatch accepts any SEQUENCE.
      TAG = SEQUENCE.TAG;
      template = new TupleTemplate();
   }
}
