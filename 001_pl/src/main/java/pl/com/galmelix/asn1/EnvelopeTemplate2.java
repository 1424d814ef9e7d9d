package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.n;

/**
 * Decodes Envelope3 from a SEQUENCE whose first element is n and whose second is ar.
 */
public class EnvelopeTemplate2 implements h {
   X types;

   public EnvelopeTemplate2() {
      this.types = new X();
      this.types.b(n.b());
      this.types.b(ar.d());
   }

   @Override
   public boolean a(af tag) {
      return Envelope3.TAG.equals(tag);
   }

   @Override
   public j a(InputStream istream) throws InvalidBERException, IOException {
      return this.a(Envelope3.TAG, istream);
   }

   @Override
   public j a(af implicitTag, InputStream istream) throws InvalidBERException, IOException {
      // This must match the flag Envelope3 uses when encoding. Otherwise the decoder reads slot 0
      // as the first element while the encoder has left it out.
      boolean nodesFound = Strings.lookupNodes() != null;
      aa seq = (aa)this.types.a(implicitTag, istream);
      Envelope3 str = new Envelope3();

      try {
         j optionalValue = seq.a(0);
         // With the flag set, slot 0 is never read as the first element, and the null check on
         // slot 0 then decides whether the second element is set.
         if (!nodesFound) {
            if (optionalValue != null) {
               str.setFirst((n)seq.a(0));
            }

            // Re-points the presence check at slot 1, so the second element is set only when slot
            // 1 is present.
            optionalValue = seq.a(1);
         }

         if (optionalValue != null) {
            str.setSecond((ar)seq.a(1));
         }

         return str;
      } catch (InvalidBERException ex) {
         throw passThrough(ex);
      }
   }

   private static InvalidBERException passThrough(InvalidBERException ex) {
      return ex;
   }
}
