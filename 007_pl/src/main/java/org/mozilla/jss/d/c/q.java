package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.crypto.H;

public class q implements org.mozilla.jss.asn1.j, PrivateKey {
   private V c;
   private ad e_2;
   private static final String[] h;
   private static final ai f;
   private ay a;
   private d b;
   private ac d;
   private static final r g;

   public ay a_4() {
      return this.a;
   }

   public d b() {
      return this.b;
   }

   @Override
   public String getAlgorithm() {
      try {
         return H.a(this.b.a_4()).toString();
      } catch (NoSuchAlgorithmException ex) {
         return null;
      }
   }

   @Override
   public String getFormat() {
      return h[0];
   }

   @Override
   public byte[] getEncoded() {
      return this.c.a_4();
   }

   public V c() {
      return this.c;
   }

   public ac d() {
      return this.d;
   }

   private q() {
   }

   public q(ay version, d algorithm, V keyData, ac attributes) {
      String[] flags = e.b();

      if (version != null && algorithm != null && keyData != null) {
         this.a = version;
         this.b = algorithm;
         this.c = keyData;
         this.d = attributes;
         this.e_2 = new ad();
         this.e_2.a(version);
         this.e_2.a(algorithm);
         this.e_2.a(keyData);
         // a null result from e.b() skips encoding the attributes and stops the checks after the first one
         if (flags != null) {
            if (attributes == null) {
               return;
            }

            this.e_2.a(new ai(0L), attributes);
         }

         int count = attributes.a_4();

         for(int i = 0; i < count; ++i) {
            if (!(attributes.a(i) instanceof f)) {
               throw new IllegalArgumentException(h[3] + i + h[2]);
            }

            if (flags == null) {
               break;
            }
         }

      } else {
         throw new IllegalArgumentException(h[1]);
      }
   }

   @Override
   public ai a_3() {
      return f;
   }

   @Override
   public void a(OutputStream stream) throws IOException {
      this.e_2.a(stream);
   }

   @Override
   public void a(ai tag, OutputStream stream) throws IOException {
      this.e_2.a(tag, stream);
   }

   public static r e() {
      return g;
   }

   static ai f() {
      return f;
   }

   static {
      String[] strings = new String[4];
      int count = 0;
      // two packed blocks; each piece is followed by the length of the next one
      String packed = "";
      int packedLength = "".length();
      char pieceLength = '\u0006';
      int pos = -1;
      int key = 4;
      boolean secondBlock = false;

      while(true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
         int i = 0;

         do {
            chars[i] = (char)(chars[i] ^ (key ^ (i % 7 == 0 ? 100 : (i % 7 == 1 ? 11 : (i % 7 == 2 ? 96 : (i % 7 == 3 ? 80 : (i % 7 == 4 ? 78 : (i % 7 == 5 ? 123 : 29))))))));
            ++i;
         } while(i < chars.length);

         strings[count++] = (new String(chars)).intern();
         if ((pos += pieceLength) < packedLength) {
            pieceLength = packed.charAt(pos);
            continue;
         }

         if (secondBlock) {
            break;
         }

         secondBlock = true;
         packed = "";
         packedLength = "".length();
         pieceLength = '"';
         pos = -1;
         key = 26;
      }

      h = strings;
      f = ad.d;
      g = new r();
   }
}
