package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.encoding.AlgorithmId;

/**
 * Decoder of {@link ValuePair}, an issuer (general names) and a serial number (in no part; written from
 * the class it decodes, as 004's {@code AsnHelper} decodes {@code PairSequence}).
 */
public class ValuePairDecoder implements ASN1Template {
    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ValuePairDecoder() {
        // The issuer is a SEQUENCE OF values read with AlgorithmId.getDecoder(), and the serial
        // INTEGER follows it. The order must match the encoding.
        template.addElement(new SEQUENCE.OF_Template(AlgorithmId.getDecoder()));
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ValuePair.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(ValuePair.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        // Both elements are mandatory, so neither cast meets null after a successful decode.
        return new ValuePair((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1));
    }
}
