/*
 * Holds an AlgorithmIdentifier, two OCTET STRINGs and an INTEGER, and DER-encodes them in that
 * order as a SEQUENCE filled once in the constructor. toString joins the algorithm OID in dotted
 * form, both byte strings as hex and the integer, with labels taken from the static names table.
 * SingleNode is the shared decoder returned by getDecoder.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.util.ByteArrayUtil;

public class Envelope2 implements org.mozilla.jss.asn1.ASN1Value {
   private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier owner;
   private OCTET_STRING publicKey;
   private OCTET_STRING signature;
   private INTEGER serialNumber;
   private SEQUENCE encoder;
   private static final Tag tag;
   private static final SingleNode decoder;
   private static final String[] names;

   public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getOwner() {
      return this.owner;
   }

   public OCTET_STRING getPublicKey() {
      return this.publicKey;
   }

   public OCTET_STRING getSignature() {
      return this.signature;
   }

   public INTEGER getSerialNumber() {
      return this.serialNumber;
   }

   /**
    * Appending in this order fixes the element order of the encoding; the getters return the
    * objects passed in, not values read back from the sequence.
    */
   public Envelope2( org.mozilla.jss.pkix.primitive.AlgorithmIdentifier owner, OCTET_STRING publicKey, OCTET_STRING signature, INTEGER serialNumber ) {
      this.encoder = new SEQUENCE();
      this.owner = owner;
      this.encoder.addElement(owner);
      this.publicKey = publicKey;
      this.encoder.addElement(publicKey);
      this.signature = signature;
      this.encoder.addElement(signature);
      this.serialNumber = serialNumber;
      this.encoder.addElement(serialNumber);
   }

   @Override
   public String toString() {
      try {
         StringBuilder builder = new StringBuilder();
         String[] labels = names;
         // The labels are used in the order 0, 2, 3, 1: index 0 precedes the OID, 2 the public
         // key, 3 the signature and 1 the serial number.
         return new String(builder.append(labels[0]).append(this.getOwner().getOID().toDottedString()).append(labels[2]).append(ByteArrayUtil.toHexString(this.publicKey.toByteArray())).append(labels[3]).append(ByteArrayUtil.toHexString(this.signature.toByteArray())).append(labels[1]).append(this.serialNumber.toString()).toString());
      } catch (Exception e) {
         // Any failure while formatting, such as a null field, is printed, and an empty string is
         // returned.
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public Tag getTag() {
      return tag;
   }

   @Override
   public void encode( OutputStream ostream ) throws IOException {
      this.encode(tag, ostream);
   }

   @Override
   public void encode( Tag tag, OutputStream ostream ) throws IOException {
      this.encoder.encode(tag, ostream);
   }

   public static SingleNode getDecoder() {
      return decoder;
   }

   static Tag getDefaultTag() {
      return tag;
   }

   static {
      // Unpacks the length-prefixed, XOR-masked string table used by toString().
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // The first group reads its first chunk with length 11 and key 4; the second group starts
      // again with length 18 and key 71.
      int chunkLength = 11;
      int key = 4;
      boolean lastGroup = false;
      int pos = -1;

      while (true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int i = 0;
         do {
            int mask;
            // Each character is XORed with key XOR a mask that cycles through seven values by
            // index, so index 7 reuses the mask of index 0.
            switch (i % 7) {
               case 0:
                  mask = 84;
                  break;
               case 1:
                  mask = 18;
                  break;
               case 2:
                  mask = 47;
                  break;
               case 3:
                  mask = 77;
                  break;
               case 4:
                  mask = 11;
                  break;
               case 5:
                  mask = 5;
                  break;
               default:
                  mask = 66;
            }

            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
         } while (i < chars.length);

         decoded[count++] = new String(chars).intern();
         // After a chunk, the character at the next position gives the length of the next chunk,
         // and the pre-increment at the top of the loop skips past it.
         pos += chunkLength;
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         // Once the first group is used up, the second is set up, and lastGroup ends the loop
         // after that group.
         if (lastGroup) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = 18;
         pos = -1;
         key = 71;
         lastGroup = true;
      }

      names = decoded;
      tag = SEQUENCE.TAG;
      decoder = new SingleNode();
   }
}
