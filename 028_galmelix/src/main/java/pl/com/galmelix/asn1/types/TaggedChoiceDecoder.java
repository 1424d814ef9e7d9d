package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.TeletexString;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Decoder of {@link TaggedChoice} (in no part; written from the class, in the shape of 019's
 * {@code asn1.choice} templates): one of the four text types the class accepts.
 */
public class TaggedChoiceDecoder implements ASN1Template {

    private CHOICE.Template choices = new CHOICE.Template();

    public TaggedChoiceDecoder() {
        // The alternatives are the four string types. An element with any other tag fails to
        // decode.
        choices.addElement(IA5String.getTemplate());
        choices.addElement(TeletexString.getTemplate());
        choices.addElement(BMPString.getTemplate());
        choices.addElement(UTF8String.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        // A tag matches if it matches any of the four alternatives.
        return choices.tagMatch(tag);
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        // The chosen string is unwrapped from the CHOICE before it goes into TaggedChoice.
        return new TaggedChoice(((CHOICE) choices.decode(in)).getValue());
    }

    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // The given tag is ignored. The element's own tag picks the alternative.
        return decode(in);
    }
}
