/*
 * Holds three AlgorithmIdentifiers and encodes them as a SEQUENCE built once in the constructor.
 * The setters replace only the fields the getters read; encoding keeps writing the body captured
 * at construction. TripleDecoder creates instances and uses TAG for matching.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class TripleMessage implements org.mozilla.jss.asn1.ASN1Value {
   private AlgorithmIdentifier firstPart;
   private AlgorithmIdentifier secondPart;
   private AlgorithmIdentifier thirdPart;
   private org.mozilla.jss.asn1.SEQUENCE body;
   
   public AlgorithmIdentifier getThirdPart() {
      return this.thirdPart;
   }
   
   public void setThirdPart(AlgorithmIdentifier thirdPart) {
      this.thirdPart = thirdPart;
   }
   
   public AlgorithmIdentifier getFirstPart() {
      return this.firstPart;
   }
   
   public void setFirstPart(AlgorithmIdentifier firstPart) {
      this.firstPart = firstPart;
   }
   
   public AlgorithmIdentifier getSecondPart() {
      return this.secondPart;
   }
   
   public void setSecondPart(AlgorithmIdentifier secondPart) {
      this.secondPart = secondPart;
   }
   
   public TripleMessage(AlgorithmIdentifier firstPart, AlgorithmIdentifier secondPart, AlgorithmIdentifier thirdPart) {
      this.body = new org.mozilla.jss.asn1.SEQUENCE();
      this.firstPart = firstPart;
      this.secondPart = secondPart;
      this.thirdPart = thirdPart;
      // Elements go into the body in constructor order, including any nulls.
      this.body.addElement(firstPart);
      this.body.addElement(secondPart);
      this.body.addElement(thirdPart);
   }
   
   @Override
   public org.mozilla.jss.asn1.Tag getTag() {
      return TripleMessage.TAG;
   }
   
   @Override
   public void encode(OutputStream outputStream) throws IOException {
      this.encode(TripleMessage.TAG, outputStream);
   }
   
   @Override
   public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream outputStream) throws IOException {
      // A tag passed by the caller replaces SEQUENCE's own, while encode(outputStream) passes TAG,
      // so the default is the universal SEQUENCE tag.
      this.body.encode(tag, outputStream);
   }
   
   /**
    * Not final and package-visible; TripleDecoder reads it for tagMatch and for default decoding.
    */
   static org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;
}
