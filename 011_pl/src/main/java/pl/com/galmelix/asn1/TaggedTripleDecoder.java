package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TaggedTripleDecoder implements h {
   private aa registry = new aa();

   public TaggedTripleDecoder() {
      super();
      this.registry.a(TaggedValue.getDecoder());
      this.registry.a(ay.d());
      this.registry.a(ay.d());
   }

   public boolean a(ai tag) {
      return TaggedTriple.getTag().equals(tag);
   }

   public j a(InputStream i) throws InvalidBERException, IOException {
      return this.a(TaggedTriple.getTag(), i);
   }

   public j a(ai tag, InputStream i) throws InvalidBERException, IOException {
      ad sequence = (ad)this.registry.a(tag, i);
      return new TaggedTriple((TaggedValue)sequence.a(0), (ay)sequence.a(1), (ay)sequence.a(2));
   }
}
