package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * The template expects an identifier R followed by an optional SEQUENCE OF Pair.
 */
public class BundleTemplate implements h {
   private X types;

   public BundleTemplate() {
      this.types = new X();
      this.types.a(R.e());
      W seqOfType = new W(Pair.getTemplate());
      this.types.b(seqOfType);
   }

   @Override
   public boolean a(af tag) {
      return Bundle.getTag().equals(tag);
   }

   @Override
   public j a(InputStream istream) throws InvalidBERException, IOException {
      return this.a(Bundle.getTag(), istream);
   }

   @Override
   public j a(af implicitTag, InputStream istream) throws InvalidBERException, IOException {
      boolean nodesFound = Strings.lookupNodes() != null;
      aa seq = (aa)this.types.a(implicitTag, istream);
      // When the flag is set, a bundle that includes a sequence is discarded and only the
      // identifier is kept.
      if (seq.a(1) != null) {
         Bundle bundle = new Bundle((R)seq.a(0), (aa)seq.a(1));
         if (!nodesFound) {
            return bundle;
         }
      }

      return new Bundle((R)seq.a(0));
   }
}
