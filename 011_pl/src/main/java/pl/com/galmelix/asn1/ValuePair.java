package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.XmlNodeBase;

public class ValuePair implements j {
   private ad sequence;
   private ad items;
   private ay primitive;

   public ValuePair(ad items, ay primitive) {
      super();
      if (items != null && primitive != null) {
         this.sequence = new ad();
         this.items = items;
         this.sequence.a(items);
         this.primitive = primitive;
         this.sequence.a(primitive);
      } else {
         throw new IllegalArgumentException();
      }
   }

   public ad getItems() {
      return this.items;
   }

   public ay getPrimitive() {
      return this.primitive;
   }

   public ConfigSource[] toArray() {
      XmlNodeBase[] nodes = NodeCache.getNodes();
      ConfigSource[] result = new ConfigSource[this.items.a_4()];

      try {
         for(int i = 0; i < result.length; ++i) {
            if (nodes == null) {
               break;
            }
            result[i] = (ConfigSource)this.items.a(i);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      return result;
   }

   static ai TAG = ad.d;

   public ai a_3() {
      return TAG;
   }

   public void a(OutputStream o) throws IOException {
      this.a(TAG, o);
   }

   public void a(ai tag, OutputStream o) throws IOException {
      this.sequence.a(tag, o);
   }

   public static ValuePairDecoder getDecoder() {
      return DECODER;
   }

   private static IllegalArgumentException rethrow(IllegalArgumentException value) {
      return value;
   }

   private static ValuePairDecoder DECODER = new ValuePairDecoder();
}
