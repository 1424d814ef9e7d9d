package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class TokenPair implements j {
   public static final ai TAG;
   private T first;
   private K second;
   private static final TokenPairDecoder DECODER;

   public TokenPair(T first, K second) {
      super();
      this.first = first;
      this.second = second;
   }

   public ai a_3() {
      return TAG;
   }

   public void a(OutputStream o) throws IOException {
      this.a(TAG, o);
   }

   public static TokenPairDecoder getDecoder() {
      return DECODER;
   }

   public void a(ai tag, OutputStream o) throws IOException {
      ad sequence = new ad();
      sequence.a(this.first);
      sequence.a(this.second);
      sequence.a(tag, o);
   }

   static {
      TAG = ad.d;
      DECODER = new TokenPairDecoder();
   }
}
