/*
 * Encodes an OBJECT IDENTIFIER followed by an EXPLICIT-tagged value as an ASN.1 SEQUENCE. There
 * are no getters; TokenPairDecoder, from getDecoder, creates instances from decoded input.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class TokenPair implements ASN1Value {
   public static final Tag TAG;
   private OBJECT_IDENTIFIER first;
   private EXPLICIT second;
   private static final TokenPairDecoder DECODER;

   public TokenPair(OBJECT_IDENTIFIER first, EXPLICIT second) {
      super();
      this.first = first;
      this.second = second;
   }

   public Tag getTag() {
      return TAG;
   }

   public void encode(OutputStream o) throws IOException {
      this.encode(TAG, o);
   }

   public static TokenPairDecoder getDecoder() {
      return DECODER;
   }

   /**
    * The SEQUENCE is built fresh on each call, so the fields as they stand at call time are
    * written under the caller's tag.
    */
   public void encode(Tag tag, OutputStream o) throws IOException {
      SEQUENCE sequence = new SEQUENCE();
      sequence.addElement(this.first);
      sequence.addElement(this.second);
      sequence.encode(tag, o);
   }

   static {
      TAG = SEQUENCE.TAG;
      DECODER = new TokenPairDecoder();
   }
}
