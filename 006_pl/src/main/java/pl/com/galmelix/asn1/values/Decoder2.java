package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder for EnumeratedValue: reads the ENUMERATED and keeps its number.
 */
public class Decoder2 implements org.mozilla.jss.asn1.ASN1Template {

   @Override
   public boolean tagMatch( Tag type ) {
      // Only EnumeratedValue's default tag matches, and decode(InputStream) decodes under it.
      return EnumeratedValue.getDefaultTag().equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(EnumeratedValue.getDefaultTag(), istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      // Decoding under the given tag lets an implicitly tagged ENUMERATED be read too. Only its
      // numeric value is kept.
      ENUMERATED value = (ENUMERATED)ENUMERATED.getTemplate().decode(type, istream);
      return new EnumeratedValue(value.getValue());
   }
}
