package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class AuthenticatedSafe implements org.mozilla.jss.asn1.j {
   private Container2 info;
   private PairValue extra;
   private ad encoder;
   private static final ai tag;
   private static final AuthenticatedSafeDecoder decoder;

   public Container2 getInfo() {
      return this.info;
   }

   public PairValue getExtra() {
      return this.extra;
   }

   public AuthenticatedSafe( Container2 info, PairValue extra ) {
      boolean initialized = FlagDecoder.isInitialized();
      this.encoder = new ad();
      this.info = info;
      this.encoder.a(info);
      if (!initialized) {
         this.extra = extra;
         if (extra == null) {
            return;
         }
      }

      this.encoder.a(extra);
   }

   @Override
   public ai a_3() {
      return tag;
   }

   @Override
   public void a( OutputStream ostream ) throws IOException {
      this.a(tag, ostream);
   }

   @Override
   public void a( ai tag, OutputStream ostream ) throws IOException {
      this.encoder.a(tag, ostream);
   }

   public static AuthenticatedSafeDecoder getDecoder() {
      return decoder;
   }

   static ai getTag() {
      return tag;
   }

   static {
      tag = ad.d;
      decoder = new AuthenticatedSafeDecoder();
   }
}
