/*
 * Holds a SEQUENCE made of an inner SEQUENCE of items followed by an INTEGER, built once in the
 * constructor and written by both encode methods. toArray exposes the items as AlgorithmId values,
 * and ValuePairDecoder, from getDecoder, handles decoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.xml.XmlNodeBase;

public class ValuePair implements ASN1Value {
   private SEQUENCE sequence;
   private SEQUENCE items;
   private INTEGER primitive;

   public ValuePair(SEQUENCE items, INTEGER primitive) {
      super();
      // Both parts are required; a null for either throws IllegalArgumentException before any
      // field is set.
      if (items != null && primitive != null) {
         this.sequence = new SEQUENCE();
         this.items = items;
         this.sequence.addElement(items);
         this.primitive = primitive;
         this.sequence.addElement(primitive);
      } else {
         throw new IllegalArgumentException();
      }
   }

   public SEQUENCE getItems() {
      return this.items;
   }

   public INTEGER getPrimitive() {
      return this.primitive;
   }

   /**
    * Returns an array sized to the item count, filling each slot by casting the item at that
    * index; an item that is not an AlgorithmId throws ClassCastException. If
    * XmlNodeBase.getRegistry() returns null, the loop stops at once and every slot stays null.
    */
   public AlgorithmId[] toArray() {
      XmlNodeBase[] nodes = XmlNodeBase.getRegistry();
      AlgorithmId[] result = new AlgorithmId[this.items.size()];

      try {
         for(int i = 0; i < result.length; ++i) {
            if (nodes == null) {
               break;
            }
            result[i] = (AlgorithmId)this.items.elementAt(i);
         }
      } catch (IllegalArgumentException e) {
         throw rethrow(e);
      }

      return result;
   }

   static Tag TAG = SEQUENCE.TAG;

   public Tag getTag() {
      return TAG;
   }

   public void encode(OutputStream o) throws IOException {
      this.encode(TAG, o);
   }

   public void encode(Tag tag, OutputStream o) throws IOException {
      this.sequence.encode(tag, o);
   }

   public static ValuePairDecoder getDecoder() {
      return DECODER;
   }

   /**
    * Returns its argument unchanged, so toArray throws the same IllegalArgumentException it
    * caught.
    */
   private static IllegalArgumentException rethrow(IllegalArgumentException value) {
      return value;
   }

   private static ValuePairDecoder DECODER = new ValuePairDecoder();
}
