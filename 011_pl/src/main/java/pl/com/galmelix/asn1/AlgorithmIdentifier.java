package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class AlgorithmIdentifier implements j {
   private ad sequence = new ad();
   private d algorithm;
   private V params;
   private static final ai TAG;
   private static final AlgorithmIdentifierDecoder DECODER;

   public AlgorithmIdentifier(d algorithm, V params) {
      super();
      this.sequence.a(algorithm);
      this.sequence.a(params);
      this.algorithm = algorithm;
      this.params = params;
   }

   public d getAlgorithm() {
      return this.algorithm;
   }

   public void setAlgorithm(d algorithm) {
      this.algorithm = algorithm;
   }

   public V getParams() {
      return this.params;
   }

   public void setParams(V params) {
      this.params = params;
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

   public static AlgorithmIdentifierDecoder getDecoder() {
      return DECODER;
   }

   static ai getTag() {
      return TAG;
   }

   static {
      TAG = ad.d;
      DECODER = new AlgorithmIdentifierDecoder();
   }
}
