/*
 * Holds a SEQUENCE of a TaggedValue followed by two INTEGERs and encodes it through the JSS
 * SEQUENCE built in the constructor. TaggedTripleDecoder, reached through getDecoder, parses the
 * same three elements and calls the constructor, so both sides must keep this order.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedTriple implements ASN1Value {
   /**
    * Built once in the constructor; the getters return the same objects that were added here.
    */
   private SEQUENCE sequence = new SEQUENCE();
   private TaggedValue inner;
   private INTEGER first;
   private INTEGER second;
   private static final Tag TAG;
   private static final TaggedTripleDecoder DECODER;

   public TaggedValue getInner() {
      return this.inner;
   }

   public INTEGER getFirst() {
      return this.first;
   }

   public INTEGER getSecond() {
      return this.second;
   }

   public TaggedTriple(TaggedValue inner, INTEGER first, INTEGER second) {
      super();
      this.sequence.addElement(inner);
      this.sequence.addElement(first);
      this.sequence.addElement(second);
      this.inner = inner;
      this.first = first;
      this.second = second;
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

   public static TaggedTripleDecoder getDecoder() {
      return DECODER;
   }

   static Tag getDefaultTag() {
      return TAG;
   }

   static {
      TAG = SEQUENCE.TAG;
      DECODER = new TaggedTripleDecoder();
   }
}
