package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TokenEntryDecoder implements h {
   private aa registry = new aa();

   public TokenEntryDecoder() {
      super();
      this.registry.a(T.e());
      this.registry.a(e.d());
   }

   public boolean a(ai tag) {
      return TokenEntry.getTag().equals(tag);
   }

   public j a(InputStream i) throws InvalidBERException, IOException {
      return this.a(TokenEntry.getTag(), i);
   }

   public j a(ai tag, InputStream i) throws InvalidBERException, IOException {
      ad sequence = (ad)this.registry.a(tag, i);
      return new TokenEntry((T)sequence.a(0), (e)sequence.a(1));
   }
}
