package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.choice.Pairing;

/**
 * Decoder of {@link OptionalSequence} (in no part; written from the class, in the shape of 019's
 * {@code asn1.choice} templates): the header and the choice, each optional, in that order.
 */
public class OptionalSequenceDecoder implements ASN1Template {

    /**
     * Element order matters: index 0 is the header and index 1 is the choice.
     */
    private SEQUENCE.Template template = new SEQUENCE.Template();

    public OptionalSequenceDecoder() {
        // Both elements are optional, so an empty sequence decodes. An absent element comes back
        // from elementAt as null.
        template.addOptionalElement(Pairing.getTemplate());
        template.addOptionalElement(TaggedChoice.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        // Only the class's sequence tag matches this decoder.
        return OptionalSequence.getSequenceTag().equals(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        // Without an explicit tag, the class's sequence tag is used.
        return decode(OptionalSequence.getSequenceTag(), in);
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
        Pairing first = (Pairing) seq.elementAt(0);
        TaggedChoice second = (TaggedChoice) seq.elementAt(1);
        // Which constructor runs depends on which parts were present. An empty sequence gets the
        // no-argument one.
        if (first != null && second != null) {
            return new OptionalSequence(first, second);
        }
        if (first != null) {
            return new OptionalSequence(first);
        }
        if (second != null) {
            return new OptionalSequence(second);
        }
        return new OptionalSequence();
    }
}
