package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of {@link TwoWayChoice} (in no part; written from the class, in the shape of 019's
 * {@code asn1.choice} templates): the text or the optional sequence.
 */
public class TwoWayChoiceDecoder implements ASN1Template {

    private CHOICE.Template choices = new CHOICE.Template();

    public TwoWayChoiceDecoder() {
        choices.addElement(IA5String.getTemplate());
        // The sequence alternative is matched by OptionalSequence's tag. The choice can only tell
        // its two alternatives apart while that tag differs from IA5String's.
        choices.addElement(OptionalSequence.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        return choices.tagMatch(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        // The decoded alternative is unwrapped from the CHOICE before it goes into TwoWayChoice.
        return new TwoWayChoice(((CHOICE) choices.decode(in)).getValue());
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // The given tag is ignored, as in TaggedChoiceDecoder.
        return decode(in);
    }
}
