package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder for AttributeTypeValue: the type, then its octets, in the order the value encodes them.
 */
public class Factory implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag type ) {
      return AttributeTypeValue.getDefaultTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(AttributeTypeValue.getDefaultTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.template.decode(type, istream);
      // Both fields are required, so neither cast sees null. The type is at position 0 and the
      // octets at position 1.
      return new AttributeTypeValue((OBJECT_IDENTIFIER)seq.elementAt(0), (OCTET_STRING)seq.elementAt(1));
   }

   public Factory() {
      this.template = new SEQUENCE.Template();
      // This order must match the casts in decode: the OBJECT IDENTIFIER first, then the OCTET
      // STRING.
      this.template.addElement(OBJECT_IDENTIFIER.getTemplate());
      this.template.addElement(OCTET_STRING.getTemplate());
   }
}
