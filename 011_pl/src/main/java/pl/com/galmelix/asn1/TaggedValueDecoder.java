package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.x;

import pl.com.galmelix.xml.XmlNodeBase;

public class TaggedValueDecoder implements h {
   private r registry = new r();

   public TaggedValueDecoder() {
      super();
      this.registry.a(x.a_5());
      this.registry.a(ay.d());
   }

   public boolean a(ai tag) {
      return this.registry.a(tag);
   }

   public j a(ai tag, InputStream i) throws InvalidBERException, IOException {
      return this.a(i);
   }

   public j a(InputStream i) throws IOException, InvalidBERException {
      XmlNodeBase[] nodes = NodeCache.getNodes();
      q seq = (q)this.registry.a(i);
      ai tag = seq.a_3();

      boolean matches = tag.equals(x.d);
      if (nodes != null) {
         if (matches) {
            return new TaggedValue(x.d, seq.a_4());
         }

         matches = tag.equals(ai.a(0L));
      }

      return matches ? new TaggedValue(ay.b, seq.a_4()) : null;
   }
}
