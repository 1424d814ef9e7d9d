/*
 * Models an ASN.1 SEQUENCE made of a JSS AlgorithmIdentifier followed by an OCTET STRING. Encoding
 * hands the SEQUENCE built in the constructor to the JSS encoder. Decoding goes through the shared
 * AlgorithmIdentifierDecoder returned by getDecoder, which rebuilds an instance from the two
 * decoded elements.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class AlgorithmIdentifier implements ASN1Value {
   /**
    * Filled once by the constructor, in element order. Both encode methods write this object, not
    * the algorithm and params fields.
    */
   private SEQUENCE sequence = new SEQUENCE();
   private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm;
   private OCTET_STRING params;
   private static final Tag TAG;
   private static final AlgorithmIdentifierDecoder DECODER;

   public AlgorithmIdentifier(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm, OCTET_STRING params) {
      super();
      this.sequence.addElement(algorithm);
      this.sequence.addElement(params);
      this.algorithm = algorithm;
      this.params = params;
   }

   public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getAlgorithm() {
      return this.algorithm;
   }

   /**
    * Replaces only the field that getAlgorithm returns. The sequence that encode writes keeps the
    * element passed to the constructor, and setParams behaves the same way.
    */
   public void setAlgorithm(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier algorithm) {
      this.algorithm = algorithm;
   }

   public OCTET_STRING getParams() {
      return this.params;
   }

   public void setParams(OCTET_STRING params) {
      this.params = params;
   }

   public Tag getTag() {
      return TAG;
   }

   public void encode(OutputStream o) throws IOException {
      this.sequence.encode(o);
   }

   public void encode(Tag tag, OutputStream o) throws IOException {
      this.sequence.encode(tag, o);
   }

   public static AlgorithmIdentifierDecoder getDecoder() {
      return DECODER;
   }

   /**
    * Package-private so the decoder can match against, and default to, the same SEQUENCE tag.
    */
   static Tag getDefaultTag() {
      return TAG;
   }

   static {
      TAG = SEQUENCE.TAG;
      DECODER = new AlgorithmIdentifierDecoder();
   }
}
