/*
 * Holds a required Container2 and an optional PairValue and DER-encodes them as a SEQUENCE that is
 * built once, in the constructor. AuthenticatedSafeDecoder builds instances from BER input, and
 * one shared decoder is kept in a static field. With the FlagDecoder flag cleared, a null extra is
 * left out, so the encoding has one or two elements.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class AuthenticatedSafe implements org.mozilla.jss.asn1.ASN1Value {
   private Container2 info;
   private PairValue extra;
   private SEQUENCE encoder;
   private static final Tag tag;
   private static final AuthenticatedSafeDecoder decoder;

   public Container2 getInfo() {
      return this.info;
   }

   public PairValue getExtra() {
      return this.extra;
   }

   public AuthenticatedSafe( Container2 info, PairValue extra ) {
      boolean initialized = FlagDecoder.isInitialized();
      this.encoder = new SEQUENCE();
      this.info = info;
      this.encoder.addElement(info);
      // The null check applies only while the flag is cleared; with it set, extra is appended to
      // the sequence but never assigned to the extra field.
      if (!initialized) {
         this.extra = extra;
         if (extra == null) {
            return;
         }
      }

      this.encoder.addElement(extra);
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

   public static AuthenticatedSafeDecoder getDecoder() {
      return decoder;
   }

   static Tag getDefaultTag() {
      return tag;
   }

   static {
      tag = SEQUENCE.TAG;
      decoder = new AuthenticatedSafeDecoder();
   }
}
