package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a PairedSequence: the choice value (the hash), then the optional envelope.
 */
public class PairedSequenceTemplate implements ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public PairedSequenceTemplate() {
        registry.addElement(ChoiceValue.getInstance());
        registry.addOptionalElement(EnvelopeSequence.getInstance());
    }

    @Override
    public boolean tagMatch(Tag tag) { return PairedSequence.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(PairedSequence.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);
        // the choice's template yields the alternative it holds
        return new PairedSequence(new ChoiceValue(seq.elementAt(0)), (EnvelopeSequence) seq.elementAt(1));
    }
}
