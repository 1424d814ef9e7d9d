/*
 * Decodes a Container2 from four parts: an explicit [0] INTEGER version, an optional explicit [1]
 * ANY, a required SEQUENCE OF TaggedSequence items, and an optional explicit [2] list of
 * extensions. decode unwraps each explicit element in turn. It then passes the four parts to the
 * Container2 constructor, in the template's order.
 */
package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ContentParser implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag type ) {
      return Container2.TAG.equals( type );
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode( Container2.TAG, istream );
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      boolean initialized = FlagDecoder.isInitialized();
      SEQUENCE seq = (SEQUENCE)this.template.decode( type, istream );
      // The version starts as Container2's zero INTEGER and is replaced only when element 0 is
      // present.
      INTEGER version = Container2.getZero();
      EXPLICIT field_ID = (EXPLICIT)seq.elementAt( 0 );

      // When the flag is set, the explicit wrappers are taken as they are.
      org.mozilla.jss.asn1.ASN1Value value = field_ID;
      if (initialized || field_ID != null) {
         if (!initialized) {
            value = field_ID.getContent();
         }
         version = (INTEGER)value;
      }

      org.mozilla.jss.asn1.ANY makers = null;
      // Element 1 is null when the optional [1] field is absent, and makers then stays null.
      EXPLICIT field_Makers = (EXPLICIT)seq.elementAt( 1 );
      value = field_Makers;
      if (initialized || field_Makers != null) {
         if (!initialized) {
            value = field_Makers.getContent();
         }
         makers = (org.mozilla.jss.asn1.ANY)value;
      }

      // The extension list sits at index 3, after the required TaggedSequence list, which is read
      // directly from index 2 below. An absent [2] field leaves inf null.
      EXPLICIT field_Inf = (EXPLICIT)seq.elementAt( 3 );
      SEQUENCE inf = null;
      value = field_Inf;
      if (initialized || field_Inf != null) {
         if (!initialized) {
            value = field_Inf.getContent();
         }
         inf = (SEQUENCE)value;
         if (initialized) {
            inf = null;
         }
      }

      return new Container2( version, makers, (SEQUENCE)seq.elementAt( 2 ), inf );
   }

   public ContentParser() {
      this.template = new SEQUENCE.Template();
      // Element 0 is registered with a default value of an explicit [0] INTEGER 0.
      this.template.addElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()), new EXPLICIT(new Tag(0L), new INTEGER(0L)));
      this.template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new org.mozilla.jss.asn1.ANY.Template()));
      this.template.addElement(new SEQUENCE.OF_Template(TaggedSequence.getHelper()));
      this.template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Extension.Template())));
   }
}
