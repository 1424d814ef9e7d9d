/*
 * Holds an object identifier and an optional SEQUENCE of Pair values as one ASN.1 SEQUENCE value.
 * Each constructor fills a SEQUENCE that is used for encoding, and keeps the same elements in
 * separate fields that the getters read. Encoding writes that SEQUENCE as built, under either its
 * own tag or a given implicit tag. Decoding goes through the shared BundleTemplate returned by
 * getTemplate.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Bundle implements ASN1Value {
   /**
    * Filled once in each constructor, identifier first. The one-argument constructor leaves it
    * with only the identifier, so its encoding has one element.
    */
   private SEQUENCE entries = new SEQUENCE();
   private OBJECT_IDENTIFIER identifier;
   private SEQUENCE items;
   private static final Tag TAG;
   private static final BundleTemplate template;

   public Bundle(OBJECT_IDENTIFIER id, SEQUENCE pairs) {
      this.entries.addElement(id);
      this.entries.addElement(pairs);
      this.identifier = id;
      this.items = pairs;
   }

   public Bundle(OBJECT_IDENTIFIER id) {
      this.entries.addElement(id);
      this.identifier = id;
   }

   public OBJECT_IDENTIFIER getIdentifier() {
      return this.identifier;
   }

   public SEQUENCE getEntries() {
      return this.items;
   }

   public Pair[] getItems() {
      boolean nodesFound = Strings.lookupNodes() != null;
      if (!nodesFound && this.items == null) {
         return new Pair[0];
      }

      // Each element is cast to Pair, so items must hold only Pair values, which is what
      // BundleTemplate decodes into it.
      Pair[] result = new Pair[this.items.size()];
      for (int i = 0; nodesFound || i < result.length; ++i) {
         result[i] = (Pair)this.items.elementAt(i);
      }

      return result;
   }

   @Override
   public Tag getTag() {
      return TAG;
   }

   @Override
   public void encode(OutputStream ostream) throws IOException {
      this.entries.encode(ostream);
   }

   @Override
   public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
      this.entries.encode(implicitTag, ostream);
   }

   public static BundleTemplate getTemplate() {
      return template;
   }

   static Tag tag() {
      return TAG;
   }

   static {
      // The universal SEQUENCE tag, so BundleTemplate.tagMatch accepts any SEQUENCE, including a
      // Pair or Tuple encoding.
      TAG = SEQUENCE.TAG;
      template = new BundleTemplate();
   }
}
