package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a NamedPair: the two times of the validity period (from, to).
 */
public class NamedPairHelper implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public NamedPairHelper() {
        // Both times are required GeneralizedTime values, in the order from, to.
        decoders.addElement(GeneralizedTime.getTemplate());
        decoders.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only NamedPair's tag, the tag that decode(in) assumes.
        return NamedPair.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(NamedPair.TAG, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        // Index 0 is the start of the period and index 1 its end.
        return new NamedPair((GeneralizedTime) sequence.elementAt(0), (GeneralizedTime) sequence.elementAt(1));
    }
}
