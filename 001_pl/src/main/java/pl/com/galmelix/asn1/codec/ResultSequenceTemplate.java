package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * A template for decoding a {@link ResultSequence}.
 */
public class ResultSequenceTemplate implements ASN1Template {

    /**
     * A template used to decode contents of the sequence.
     */
    private SEQUENCE.Template template;

    /**
     * Creates instance of this class, registering templates of the algorithm and the octet string.
     */
    public ResultSequenceTemplate() {
        template = new SEQUENCE.Template();
        template.addElement(AlgorithmIdentifier.getTemplate());
        template.addElement(OCTET_STRING.getTemplate());
    }

    @Override
    public boolean tagMatch(final Tag rule) {
        return ResultSequence.tag.equals(rule);
    }

    @Override
    public ASN1Value decode(final InputStream in) throws InvalidBERException, IOException {
        // With no implicit tag, the value is read under ResultSequence's tag, the same tag
        // tagMatch accepts.
        return decode(ResultSequence.tag, in);
    }

    @Override
    public ASN1Value decode(final Tag rule, final InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(rule, in);
        // Element 0 is the AlgorithmIdentifier and element 1 the octet string, in the order the
        // constructor registers them. Changing that order breaks these casts.
        return new ResultSequence((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
    }
}
