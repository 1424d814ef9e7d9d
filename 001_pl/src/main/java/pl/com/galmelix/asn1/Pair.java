/*
 * Holds one object identifier paired with a value of any ASN.1 type, and encodes the two as a
 * SEQUENCE built once in the constructor. The fields have no setters, so the encoded form always
 * matches the getters. Decoding goes through the shared PairTemplate.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public class Pair implements ASN1Value {
   /**
    * Filled with id and then v, the same order in which PairTemplate reads the slots back.
    */
   private SEQUENCE types = new SEQUENCE();
   private OBJECT_IDENTIFIER identifier;
   private ANY value;
   private static final Tag TAG;
   private static final PairTemplate template;

   public Pair(OBJECT_IDENTIFIER id, ANY v) {
      this.types.addElement(id);
      this.types.addElement(v);
      this.identifier = id;
      this.value = v;
   }

   public OBJECT_IDENTIFIER getIdentifier() {
      return this.identifier;
   }

   public ANY getValue() {
      return this.value;
   }

   @Override
   public Tag getTag() {
      return TAG;
   }

   @Override
   public void encode(OutputStream ostream) throws IOException {
      this.types.encode(ostream);
   }

   @Override
   public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
      this.types.encode(implicitTag, ostream);
   }

   public static PairTemplate getTemplate() {
      return template;
   }

   static Tag tag() {
      return TAG;
   }

   static {
      // The universal SEQUENCE tag is shared with Bundle and Tuple, so a tag check alone cannot
      // tell these types apart.
      TAG = SEQUENCE.TAG;
      template = new PairTemplate();
   }
}
