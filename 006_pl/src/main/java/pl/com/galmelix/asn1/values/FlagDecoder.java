package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class FlagDecoder implements org.mozilla.jss.asn1.h {
   private aa template;
   // Global switch read by the encoders and decoders of this package.
   private static boolean initialized;

   @Override
   public boolean a( ai type ) {
      return OcspResponse.getTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.j a( InputStream istream ) throws InvalidBERException, IOException {
      return this.a(OcspResponse.getTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.j a( ai type, InputStream istream ) throws InvalidBERException, IOException {
      boolean notInitialized = isNotInitialized();
      ad seq = (ad)this.template.a(type, istream);
      EnumeratedValue field_ID = (EnumeratedValue)seq.a(0);
      org.mozilla.jss.asn1.j second = seq.a(1);
      AttributeTypeValue value;
      if (notInitialized && second instanceof K) {
         value = (AttributeTypeValue)((K)second).a_4();
      } else {
         value = (AttributeTypeValue)second;
      }

      return new OcspResponse(field_ID, value);
   }

   public FlagDecoder() {
      this.template = new aa();
      this.template.a(EnumeratedValue.getDecoder());
      this.template.b(new L(new ai(0L), new Factory()));
   }

   public static void setInitialized( boolean initialized ) {
      FlagDecoder.initialized = initialized;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static boolean isNotInitialized() {
      return !isInitialized();
   }

   static {
      if (!isNotInitialized()) {
         setInitialized(true);
      }
   }
}
