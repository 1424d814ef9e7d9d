package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.d.a.a;
import pl.com.galmelix.asn1.sequence.Envelope;

/**
 * Tells the alternatives apart by tag: the untagged first alternative, [0] for the second, [1] for
 * the third.
 */
public class TaggedChoiceTemplate implements h {
   private q types = new q();

   public TaggedChoiceTemplate() {
      this.types.a(a.f());
      this.types.a(new af(0L), e.d());
      this.types.a(new af(1L), Envelope.getDecoder());
   }

   @Override
   public boolean a(af tag) {
      return this.types.a(tag);
   }

   @Override
   public j a(InputStream istream) throws IOException, InvalidBERException {
      boolean nodesFound = Strings.lookupNodes() != null;
      p typePair = (p)this.types.a(istream);
      af implicitTag = typePair.a_3();

      try {
         // The first alternative keeps the SEQUENCE tag, so matching on aa.d selects kind 0.
         boolean matched = implicitTag.equals(aa.d);
         if (!nodesFound) {
            if (matched) {
               return new TaggedChoice(0, typePair.a_4());
            }

            if (implicitTag.equals(af.a(0L))) {
               return new TaggedChoice(1, typePair.a_4());
            }

            // Without the flag, [1] maps to kind 2. With the flag, only an aa.d tag reaches kind
            // 2.
            matched = implicitTag.equals(af.a(1L));
         }

         if (matched) {
            return new TaggedChoice(2, typePair.a_4());
         }

         // An unmatched tag yields null rather than an exception, so callers must check for null.
         return null;
      } catch (IOException ex) {
         throw passThrough(ex);
      }
   }

   @Override
   public j a(af implicitTag, InputStream istream) throws IOException, InvalidBERException {
      return this.a(istream);
   }

   private static IOException passThrough(IOException ex) {
      return ex;
   }
}
