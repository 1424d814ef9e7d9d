/*
 * Represents a choice among alternatives selected by an int kind. When Strings.lookupNodes()
 * returns null, kind 0 holds a Certificate written under its own tag, kind 1 an ANY written under
 * context tag [0], and kind 2 an Envelope under context tag [1]. The constructor casts the given
 * value for its kind, and getTag and encode branch on the same kind. encode ignores any implicit
 * tag passed to it. Decoding goes through TaggedChoiceTemplate.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.sequence.Envelope;

public class TaggedChoice implements ASN1Value {
   /**
    * Expected to be CHOICE_FIRST, CHOICE_SECOND or CHOICE_THIRD; any other number makes getTag
    * return TAG and makes encode write nothing.
    */
   private int kind;
   public static final int CHOICE_FIRST = 0;
   public static final int CHOICE_SECOND = 1;
   public static final int CHOICE_THIRD = 2;
   /**
    * At most one of these three fields is set by the constructor; the others stay null.
    */
   private Certificate firstValue;
   private ANY secondValue;
   private Envelope thirdValue;
   private static final Tag TAG;

   @Override
   public Tag getTag() {
      boolean nodesFound = Strings.lookupNodes() != null;
      if (nodesFound) {
         if (this.kind == 1) {
            return new Tag(1L);
         }

         return TAG;
      }

      if (this.kind == 0) {
         return TAG;
      }

      // Example: kind 1 yields context tag [0], the same tag encode writes for the ANY value.
      if (this.kind == 1) {
         return new Tag(0L);
      }

      if (this.kind == 2) {
         return new Tag(1L);
      } else {
         return TAG;
      }
   }

   /**
    * object must have the type that matches taggedType, or the cast throws ClassCastException; a
    * null object is stored as null.
    */
   public TaggedChoice(int taggedType, ASN1Value object) {
      boolean nodesFound = Strings.lookupNodes() != null;
      this.kind = taggedType;
      if (nodesFound) {
         if (taggedType == 1) {
            this.thirdValue = (Envelope)object;
         }

         return;
      }

      if (taggedType == 0) {
         this.firstValue = (Certificate)object;
      } else if (taggedType == 1) {
         this.secondValue = (ANY)object;
      } else if (taggedType == 2) {
         this.thirdValue = (Envelope)object;
      }

   }

   public int getKind() {
      return this.kind;
   }

   @Override
   public void encode(OutputStream ostream) throws IOException {
      boolean nodesFound = Strings.lookupNodes() != null;

      try {
         if (nodesFound) {
            if (this.kind == 1) {
               this.thirdValue.encode(new Tag(1L), ostream);
            }

            return;
         }

         // The certificate is written with its own tag, while the other two alternatives are
         // written under context tags [0] and [1], matching what getTag reports.
         if (this.kind == 0) {
            this.firstValue.encode(ostream);
         } else if (this.kind == 1) {
            this.secondValue.encode(new Tag(0L), ostream);
         } else if (this.kind == 2) {
            this.thirdValue.encode(new Tag(1L), ostream);
         }

      } catch (IOException ex) {
         throw passThrough(ex);
      }
   }

   @Override
   public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
      // implicitTag is not used, so the output is the same as encode(ostream).
      this.encode(ostream);
   }

   public static TaggedChoiceTemplate getTemplate() {
      return template;
   }

   private static final TaggedChoiceTemplate template = new TaggedChoiceTemplate();

   public static void main(String[] args) throws Exception {
   }

   public Envelope getThirdValue() {
      return this.thirdValue;
   }

   public Certificate getFirstValue() {
      return this.firstValue;
   }

   public ANY getSecondValue() {
      return this.secondValue;
   }

   private static IOException passThrough(IOException ex) {
      return ex;
   }

   static {
      TAG = SEQUENCE.TAG;
   }
}
