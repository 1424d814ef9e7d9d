package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * Both elements are required, so a missing element fails while decoding instead of producing a
 * null field.
 */
public class PairTemplate implements h {
   private X types;

   public PairTemplate() {
      this.types = new X();
      this.types.a(R.e());
      this.types.a(e.d());
   }

   @Override
   public boolean a(af tag) {
      return Pair.getTag().equals(tag);
   }

   @Override
   public j a(InputStream istream) throws InvalidBERException, IOException {
      return this.a(Pair.getTag(), istream);
   }

   @Override
   public j a(af implicitTag, InputStream istream) throws InvalidBERException, IOException {
      aa seq = (aa)this.types.a(implicitTag, istream);
      // Slot 0 is cast to R and slot 1 to e, matching the order in which the types were
      // registered.
      return new Pair((R)seq.a(0), (e)seq.a(1));
   }
}
