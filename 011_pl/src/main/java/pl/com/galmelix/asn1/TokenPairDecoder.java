package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TokenPairDecoder implements h {
   private aa registry = new aa();

   public TokenPairDecoder() {
      super();
      this.registry.a(T.e());
      L entry = new L(ai.a(0L), e.d());
      this.registry.a(entry);
   }

   public boolean a(ai tag) {
      return TokenPair.TAG.equals(tag);
   }

   public j a(InputStream i) throws InvalidBERException, IOException {
      return this.a(TokenPair.TAG, i);
   }

   public j a(ai tag, InputStream i) throws IOException, InvalidBERException {
      ad sequence = (ad)this.registry.a(tag, i);
      T first = (T)sequence.a(0);
      K second = (K)sequence.a(1);
      return new TokenPair(first, second);
   }
}
