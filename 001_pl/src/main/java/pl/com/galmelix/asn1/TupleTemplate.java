package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

/**
 * The T name is required, and the TaggedPair value is optional.
 */
public class TupleTemplate implements h {
   private X types;

   public TupleTemplate() {
      this.types = new X();
      this.types.a(T.d());
      this.types.b(TaggedPair.getTemplate());
   }

   @Override
   public boolean a(af tag) {
      return Tuple.getTag().equals(tag);
   }

   @Override
   public j a(InputStream istream) throws InvalidBERException, IOException {
      return this.a(Tuple.getTag(), istream);
   }

   @Override
   public j a(af implicitTag, InputStream istream) throws InvalidBERException, IOException {
      aa seq = (aa)this.types.a(implicitTag, istream);
      // When the optional value is absent, slot 1 is null and the Tuple gets a null value. Its
      // encoding then holds only the name, though it still includes that null element in entries.
      return new Tuple((T)seq.a(0), (TaggedPair)seq.a(1));
   }
}
