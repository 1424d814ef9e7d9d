package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A template for decoding a {@link PairSequence2}.
 *
 */
public class PairSequenceTemplate implements ASN1Template {

    /**
     * A template used to decode contents of the sequence.
     */
    private SEQUENCE.Template template;

    /**
     * Creates instance of this class, registering templates of the pair elements; the second one is optional.
     */
    public PairSequenceTemplate() {
        template = new SEQUENCE.Template();
        template.addElement(TypedPairSequence.getSpec());
        template.addOptionalElement(ChoiceWrapper.getHelper());
    }

    @Override
    public boolean tagMatch(final Tag rule) {
        return PairSequence2.tag.equals(rule);
    }

    @Override
    public ASN1Value decode(final InputStream in) throws InvalidBERException, IOException {
        return decode(PairSequence2.tag, in);
    }

    @Override
    public ASN1Value decode(final Tag rule, final InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(rule, in);
        return new PairSequence2((TypedPairSequence) seq.elementAt(0),
                                 (ChoiceWrapper) seq.elementAt(1));
    }
}
