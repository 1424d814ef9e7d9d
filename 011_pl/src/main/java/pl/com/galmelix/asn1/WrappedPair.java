package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.x;

public class WrappedPair implements j {
   private w key;
   private x value;
   private ad sequence;
   private static final ai TAG;
   private static final WrappedPairDecoder DECODER;

   public WrappedPair(w key, x value) {
      super();
      this.key = key;
      this.value = value;
      this.sequence = new ad();
      this.sequence.a(key);
      this.sequence.a(value);
   }

   public x getValue() {
      return this.value;
   }

   public void setValue(x value) {
      this.value = value;
   }

   public w getKey() {
      return this.key;
   }

   public void setKey(w key) {
      this.key = key;
   }

   public void a(OutputStream o) throws IOException {
      this.a(TAG, o);
   }

   public void a(ai tag, OutputStream o) throws IOException {
      this.sequence.a(tag, o);
   }

   public static WrappedPairDecoder getDecoder() {
      return DECODER;
   }

   public ai a_3() {
      return null;
   }

   static ai getTag() {
      return TAG;
   }

   static {
      TAG = ad.d;
      DECODER = new WrappedPairDecoder();
   }
}
