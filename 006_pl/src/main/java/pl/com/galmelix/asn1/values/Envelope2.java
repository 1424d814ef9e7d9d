package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.util.ByteArrayUtil;

public class Envelope2 implements org.mozilla.jss.asn1.j {
   private org.mozilla.jss.d.c.d owner;
   private V publicKey;
   private V signature;
   private ay serialNumber;
   private ad encoder;
   private static final ai tag;
   private static final SingleNode decoder;
   private static final String[] names;

   public org.mozilla.jss.d.c.d getOwner() {
      return this.owner;
   }

   public V getPublicKey() {
      return this.publicKey;
   }

   public V getSignature() {
      return this.signature;
   }

   public ay getSerialNumber() {
      return this.serialNumber;
   }

   public Envelope2( org.mozilla.jss.d.c.d owner, V publicKey, V signature, ay serialNumber ) {
      this.encoder = new ad();
      this.owner = owner;
      this.encoder.a(owner);
      this.publicKey = publicKey;
      this.encoder.a(publicKey);
      this.signature = signature;
      this.encoder.a(signature);
      this.serialNumber = serialNumber;
      this.encoder.a(serialNumber);
   }

   @Override
   public String toString() {
      try {
         StringBuilder builder = new StringBuilder();
         String[] labels = names;
         return new String(builder.append(labels[0]).append(this.getOwner().a_4().b()).append(labels[2]).append(ByteArrayUtil.toHexString(this.publicKey.a_4())).append(labels[3]).append(ByteArrayUtil.toHexString(this.signature.a_4())).append(labels[1]).append(this.serialNumber.toString()).toString());
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public ai a_3() {
      return tag;
   }

   @Override
   public void a( OutputStream ostream ) throws IOException {
      this.a(tag, ostream);
   }

   @Override
   public void a( ai tag, OutputStream ostream ) throws IOException {
      this.encoder.a(tag, ostream);
   }

   public static SingleNode getDecoder() {
      return decoder;
   }

   static ai getTag() {
      return tag;
   }

   static {
      // Unpacks the length-prefixed, XOR-masked string table used by toString().
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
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
         pos += chunkLength;
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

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
      tag = ad.d;
      decoder = new SingleNode();
   }
}
