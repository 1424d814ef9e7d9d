/*
 * Models an ASN.1 SEQUENCE of an optional BOOLEAN and an optional INTEGER, with getters, setters,
 * and decoding through EnvelopeTemplate2. Each encode call builds a new SEQUENCE from the current
 * fields, so changes made through the setters show in the output. A false BOOLEAN is left out on
 * encode, so a false value and an absent one encode alike.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class Envelope3 implements ASN1Value {
   static final Tag TAG = SEQUENCE.TAG;
   private BOOLEAN first;
   private INTEGER second;

   public BOOLEAN getFirst() {
      return this.first;
   }

   public void setFirst(BOOLEAN first) {
      this.first = first;
   }

   public INTEGER getSecond() {
      return this.second;
   }

   public void setSecond(INTEGER second) {
      this.second = second;
   }

   /**
    * The isExplicit flag goes to the first element, and the tag argument becomes the second
    * element.
    */
   public Envelope3(boolean isExplicit, int tag) {
      this.first = new BOOLEAN(isExplicit);
      this.second = new INTEGER(tag);
   }

   public Envelope3() {
      // second stays null, so encode writes no INTEGER; with first false, the result is an empty
      // SEQUENCE.
      this.first = new BOOLEAN(false);
   }

   /**
    * f must not be null, because encode calls toBoolean on it.
    */
   public Envelope3(BOOLEAN f) {
      this.first = f;
   }

   public Envelope3(BOOLEAN f, INTEGER s) {
      this.first = f;
      this.second = s;
   }

   @Override
   public void encode(OutputStream ostream) throws IOException {
      this.encode(TAG, ostream);
   }

   @Override
   public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
      // Example: new Envelope3(true, 3) encodes SEQUENCE { TRUE, 3 }, while new Envelope3(false,
      // 3) encodes SEQUENCE { 3 }.
      SEQUENCE seq = new SEQUENCE();

      // The first element is added only when its value is true.
      if (this.first.toBoolean()) {
         seq.addElement(this.first);
      }

      if (this.second != null) {
         seq.addElement(this.second);
      }

      seq.encode(implicitTag, ostream);
   }

   @Override
   public Tag getTag() {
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
