package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/** Template of {@link FileConverter}: two algorithm identifiers and two integers, in that order. */
public class ObjectFactory implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    /**
     * The element order is the decode order: indexes 0 and 1 are algorithm identifiers, 2 and 3
     * integers. Reordering these lines breaks the casts in decode.
     */
    public ObjectFactory() {
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(INTEGER.getTemplate());
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SEQUENCE.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        // With no tag from the caller, the universal SEQUENCE tag is used, the same tag tagMatch
        // accepts.
        return decode(SEQUENCE.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) template.decode(implicitTag, istream);
        return new FileConverter((AlgorithmIdentifier) sequence.elementAt(0), (AlgorithmIdentifier) sequence.elementAt(1),
                (INTEGER) sequence.elementAt(2), (INTEGER) sequence.elementAt(3));
    }
}
