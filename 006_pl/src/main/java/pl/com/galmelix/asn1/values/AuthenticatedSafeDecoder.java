package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class AuthenticatedSafeDecoder implements org.mozilla.jss.asn1.h {
   private aa template;

   @Override
   public boolean a( ai type ) {
      return AuthenticatedSafe.getTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.j a( InputStream istream ) throws InvalidBERException, IOException {
      return this.a(AuthenticatedSafe.getTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.j a( ai type, InputStream istream ) throws InvalidBERException, IOException {
      ad seq = (ad)this.template.a(istream);
      boolean notInitialized = FlagDecoder.isNotInitialized();
      PairValue field_Info = null;

      org.mozilla.jss.asn1.j value = seq.a(1);
      if (!notInitialized || value != null) {
         if (notInitialized) {
            value = ((K)seq.a(1)).a_4();
         }

         field_Info = (PairValue)value;
      }

      return new AuthenticatedSafe((Container2)seq.a(0), field_Info);
   }

   public AuthenticatedSafeDecoder() {
      this.template = new aa();
      this.template.a(Container2.getDecoder());
      this.template.b(new L(new ai(0L), new PairDecoder()));
   }
}
