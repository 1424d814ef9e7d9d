package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link ChoiceOfTwo} (in no part; written in the shape of its sibling {@link ItemChoiceDecoder}):
 * decodes either alternative into a {@link ChoiceOfTwo}.
 */
public class ChoiceOfTwoFactory implements ASN1Template {

    private CHOICE.Template template = new CHOICE.Template();

    /**
     * The order of addElement fixes the alternatives: IA5String first, Record second.
     */
    public ChoiceOfTwoFactory() {
        template.addElement(IA5String.getTemplate());
        template.addElement(Record.getDecoder());
    }

    public boolean tagMatch(Tag tag) {
        return template.tagMatch(tag);
    }

    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        CHOICE choice = (CHOICE) template.decode(istream);
        // ChoiceOfTwo gets only the value, so which alternative matched shows only in the value's
        // class.
        return new ChoiceOfTwo(choice.getValue());
    }

    /**
     * The tag argument plays no part; decoding uses the CHOICE's own tags.
     */
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        return decode(istream);
    }
}
