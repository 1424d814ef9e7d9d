/*
 * Decodes a SEQUENCE of an EnumeratedValue and an optional explicit [0] value built by Factory
 * into an OcspResponse. It also holds the static flag that the package's other encoders and
 * decoders read through isInitialized and isNotInitialized. The flag starts false and changes only
 * through setInitialized, so a single call alters how every class that checks it behaves from then
 * on.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class FlagDecoder implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;
   // Global switch read by the encoders and decoders of this package.
   private static boolean initialized;

   @Override
   public boolean tagMatch( Tag type ) {
      return OcspResponse.getDefaultTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(OcspResponse.getDefaultTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      boolean notInitialized = isNotInitialized();
      SEQUENCE seq = (SEQUENCE)this.template.decode(type, istream);
      EnumeratedValue field_ID = (EnumeratedValue)seq.elementAt(0);
      org.mozilla.jss.asn1.ASN1Value second = seq.elementAt(1);
      AttributeTypeValue value;
      // With the flag cleared, a present [0] element is unwrapped. When it is absent, second is
      // null and the cast yields a null value.
      if (notInitialized && second instanceof EXPLICIT) {
         value = (AttributeTypeValue)((EXPLICIT)second).getContent();
      } else {
         value = (AttributeTypeValue)second;
      }

      return new OcspResponse(field_ID, value);
   }

   public FlagDecoder() {
      this.template = new SEQUENCE.Template();
      this.template.addElement(EnumeratedValue.getDecoder());
      this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new Factory()));
   }

   public static void setInitialized( boolean initialized ) {
      FlagDecoder.initialized = initialized;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static boolean isNotInitialized() {
      return !isInitialized();
   }

   static {
      // This sets the flag only when it is already true, so the static default of false stays in
      // place.
      if (!isNotInitialized()) {
         setInitialized(true);
      }
   }
}
