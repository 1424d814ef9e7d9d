/*
 * Pairs an IA5String key with a PrintableString value in an ASN.1 SEQUENCE built once in the
 * constructor; encode writes that SEQUENCE under the default or the given tag. WrappedPairDecoder,
 * from getDecoder, produces instances from input.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.PrintableString;

public class WrappedPair implements ASN1Value {
   private IA5String key;
   private PrintableString value;
   private SEQUENCE sequence;
   private static final Tag TAG;
   private static final WrappedPairDecoder DECODER;

   public WrappedPair(IA5String key, PrintableString value) {
      super();
      this.key = key;
      this.value = value;
      this.sequence = new SEQUENCE();
      this.sequence.addElement(key);
      this.sequence.addElement(value);
   }

   public PrintableString getValue() {
      return this.value;
   }

   /**
    * Updates only the field that getValue returns; the SEQUENCE that encode writes keeps the
    * constructor's value, and setKey behaves the same way.
    */
   public void setValue(PrintableString value) {
      this.value = value;
   }

   public IA5String getKey() {
      return this.key;
   }

   public void setKey(IA5String key) {
      this.key = key;
   }

   public void encode(OutputStream o) throws IOException {
      this.encode(TAG, o);
   }

   public void encode(Tag tag, OutputStream o) throws IOException {
      this.sequence.encode(tag, o);
   }

   public static WrappedPairDecoder getDecoder() {
      return DECODER;
   }

   public Tag getTag() {
      return TAG;
   }

   /**
    * Package-private access to the SEQUENCE tag, the same one that getTag returns.
    */
   static Tag getDefaultTag() {
      return TAG;
   }

   static {
      TAG = SEQUENCE.TAG;
      DECODER = new WrappedPairDecoder();
   }
}
