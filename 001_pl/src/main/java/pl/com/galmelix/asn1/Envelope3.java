package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.n;

/**
 * A two-field SEQUENCE: an optional first element and an optional second element, both written
 * only when present.
 */
public class Envelope3 implements j {
   static final af TAG = aa.d;
   private n first;
   private ar second;

   public n getFirst() {
      return this.first;
   }

   public void setFirst(n first) {
      this.first = first;
   }

   public ar getSecond() {
      return this.second;
   }

   public void setSecond(ar second) {
      this.second = second;
   }

   /**
    * The isExplicit flag goes to the first element, and the tag argument is never read. The second
    * element is built from this.second, which is still null at this point.
    */
   public Envelope3(boolean isExplicit, int tag) {
      this.first = new n(isExplicit);
      this.second = new ar(second);
   }

   /**
    * This leaves the second element null, so encoding writes only the first element when it
    * qualifies.
    */
   public Envelope3() {
      this.first = new n(false);
   }

   public Envelope3(n f) {
      this.first = f;
   }

   public Envelope3(n f, ar s) {
      this.first = f;
      this.second = s;
   }

   @Override
   public void a(OutputStream ostream) throws IOException {
      this.a(TAG, ostream);
   }

   @Override
   public void a(af implicitTag, OutputStream ostream) throws IOException {
      // Whenever Strings.lookupNodes() returns non-null, the first element is left out of the
      // encoding even if it is present.
      boolean nodesFound = Strings.lookupNodes() != null;
      aa seq = new aa();

      try {
         // The first element is added only when its a_4() check is true.
         if (!nodesFound && this.first.a_4()) {
            seq.a(this.first);
         }

         if (this.second != null) {
            seq.a(this.second);
         }

      } catch (IOException ex) {
         throw passThrough(ex);
      }

      // The whole sequence is written under the caller's tag, so an implicit tag replaces the
      // SEQUENCE tag.
      seq.a(implicitTag, ostream);
   }

   @Override
   public af a_3() {
      return TAG;
   }

   private static final EnvelopeTemplate2 template = new EnvelopeTemplate2();

   public static EnvelopeTemplate2 getTemplate() {
      return template;
   }

   private static IOException passThrough(IOException ex) {
      return ex;
   }
}
