package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class TaggedTriple implements j {
   private ad sequence = new ad();
   private TaggedValue inner;
   private ay first;
   private ay second;
   private static final ai TAG;
   private static final TaggedTripleDecoder DECODER;

   public TaggedValue getInner() {
      return this.inner;
   }

   public ay getFirst() {
      return this.first;
   }

   public ay getSecond() {
      return this.second;
   }

   public TaggedTriple(TaggedValue inner, ay first, ay second) {
      super();
      this.sequence.a(inner);
      this.sequence.a(first);
      this.sequence.a(second);
      this.inner = inner;
      this.first = first;
      this.second = second;
   }

   public ai a_3() {
      return TAG;
   }

   public void a(OutputStream o) throws IOException {
      this.sequence.a(o);
   }

   public void a(ai tag, OutputStream o) throws IOException {
      this.sequence.a(tag, o);
   }

   public static TaggedTripleDecoder getDecoder() {
      return DECODER;
   }

   static ai getTag() {
      return TAG;
   }

   static {
      TAG = ad.d;
      DECODER = new TaggedTripleDecoder();
   }
}
