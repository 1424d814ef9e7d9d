package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class ContentParser implements org.mozilla.jss.asn1.h {
   private aa template;

   @Override
   public boolean a( ai type ) {
      return Container2.TAG.equals( type );
   }

   @Override
   public org.mozilla.jss.asn1.j a( InputStream istream ) throws InvalidBERException, IOException {
      return this.a( Container2.TAG, istream );
   }

   @Override
   public org.mozilla.jss.asn1.j a( ai type, InputStream istream ) throws InvalidBERException, IOException {
      boolean initialized = FlagDecoder.isInitialized();
      ad seq = (ad)this.template.a( type, istream );
      ay version = Container2.getZero();
      K field_ID = (K)seq.a( 0 );

      // When the flag is set, the explicit wrappers are taken as they are.
      org.mozilla.jss.asn1.j value = field_ID;
      if (initialized || field_ID != null) {
         if (!initialized) {
            value = field_ID.a_4();
         }
         version = (ay)value;
      }

      org.mozilla.jss.asn1.e makers = null;
      K field_Makers = (K)seq.a( 1 );
      value = field_Makers;
      if (initialized || field_Makers != null) {
         if (!initialized) {
            value = field_Makers.a_4();
         }
         makers = (org.mozilla.jss.asn1.e)value;
      }

      K field_Inf = (K)seq.a( 3 );
      ad inf = null;
      value = field_Inf;
      if (initialized || field_Inf != null) {
         if (!initialized) {
            value = field_Inf.a_4();
         }
         inf = (ad)value;
         if (initialized) {
            inf = null;
         }
      }

      return new Container2( version, makers, (ad)seq.a( 2 ), inf );
   }

   public ContentParser() {
      this.template = new aa();
      this.template.a(new L(new ai(0L), new P()), new K(new ai(0L), new ay(0L)));
      this.template.b(new L(new ai(1L), new org.mozilla.jss.asn1.f()));
      this.template.a(new Z(new ElementDecoder()));
      this.template.b(new L(new ai(2L), new Z(new org.mozilla.jss.d.a.i())));
   }
}
