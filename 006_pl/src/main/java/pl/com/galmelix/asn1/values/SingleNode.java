package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder for Envelope2: algorithm, two octet strings and the serial number, in the order the
 * value encodes them.
 */
public class SingleNode implements org.mozilla.jss.asn1.ASN1Template {
   private SEQUENCE.Template template;

   @Override
   public boolean tagMatch( Tag type ) {
      // This matches the universal SEQUENCE tag itself, not a default tag taken from Envelope2.
      return SEQUENCE.TAG.equals(type);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) throws InvalidBERException, IOException {
      return this.decode(SEQUENCE.TAG, istream);
   }

   @Override
   public org.mozilla.jss.asn1.ASN1Value decode( Tag type, InputStream istream ) throws InvalidBERException, IOException {
      SEQUENCE seq = (SEQUENCE)this.template.decode(type, istream);
      // Positions 0 to 3 are all required, so none of these casts sees null.
      return new Envelope2((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)seq.elementAt(0),
            (OCTET_STRING)seq.elementAt(1), (OCTET_STRING)seq.elementAt(2), (INTEGER)seq.elementAt(3));
   }

   public SingleNode() {
      this.template = new SEQUENCE.Template();
      // The order is algorithm, two OCTET STRINGs, then INTEGER. decode reads by position, so this
      // order and decode must change together.
      this.template.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
      this.template.addElement(OCTET_STRING.getTemplate());
      this.template.addElement(OCTET_STRING.getTemplate());
      this.template.addElement(INTEGER.getTemplate());
   }
}
