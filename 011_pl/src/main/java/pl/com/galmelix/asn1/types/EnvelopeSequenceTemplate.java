package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Decodes an EnvelopeSequence: the issuer's name, the time and the optional number.
 */
public class EnvelopeSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public EnvelopeSequenceTemplate() {
        registry.addElement(Name.getTemplate());
        registry.addElement(UTCTime.getTemplate());
        // The trailing number is optional: when it is absent, elementAt(2) is null and the
        // EnvelopeSequence gets no number.
        registry.addOptionalElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) { return EnvelopeSequence.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(EnvelopeSequence.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // Name and time are required, so only the third argument can be null.
        return new EnvelopeSequence((Name) seq.elementAt(0), (UTCTime) seq.elementAt(1), (INTEGER) seq.elementAt(2));
    }
}
