package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link PairSequence}, an issuer (general names) and a serial number. */
public class AsnHelper implements ASN1Template {

    /**
     * IssuerSerial layout: a SEQUENCE OF general names, then the INTEGER serial. This order fixes
     * the elementAt indexes used in decode.
     */
    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public AsnHelper() {
        template.addElement(new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return PairSequence.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(PairSequence.tag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // The given tag is passed through, so the pair can also be read under an implicit tag from
        // an enclosing template.
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new PairSequence((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1));
    }
}
