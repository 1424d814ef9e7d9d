package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class AlgorithmIdentifierDecoder implements h {
   private aa registry = new aa();

   public AlgorithmIdentifierDecoder() {
      super();
      this.registry.a(d.c());
      this.registry.a(V.d());
   }

   public boolean a(ai tag) {
      return AlgorithmIdentifier.getTag().equals(tag);
   }

   public j a(InputStream i) throws InvalidBERException, IOException {
      return this.a(AlgorithmIdentifier.getTag(), i);
   }

   public j a(ai tag, InputStream i) throws InvalidBERException, IOException {
      ad sequence = (ad)this.registry.a(tag, i);
      return new AlgorithmIdentifier((d)sequence.a(0), (V)sequence.a(1));
   }
}
