package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;

/**
 * A SEQUENCE of an identifier and a value. Both are required and are encoded in that order.
 */
public class Pair implements j {
   private aa types = new aa();
   private R identifier;
   private e value;
   private static final af TAG;
   private static final PairTemplate template;

   /**
    * These are added to the encoding sequence in field order, so swapping the calls changes the
    * wire layout.
    */
   public Pair(R id, e v) {
      this.types.a(id);
      this.types.a(v);
      this.identifier = id;
      this.value = v;
   }

   public R getIdentifier() {
      return this.identifier;
   }

   public e getValue() {
      return this.value;
   }

   @Override
   public af a_3() {
      return TAG;
   }

   @Override
   public void a(OutputStream ostream) throws IOException {
      // Only the types sequence is written. The separate fields exist just for the getters.
      this.types.a(ostream);
   }

   @Override
   public void a(af implicitTag, OutputStream ostream) throws IOException {
      this.types.a(implicitTag, ostream);
   }

   public static PairTemplate getTemplate() {
      return template;
   }

   static af getTag() {
      return TAG;
   }

   static {
      TAG = aa.d;
      template = new PairTemplate();
   }
}
