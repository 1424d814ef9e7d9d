/*
 * Decodes a three-way ASN.1 CHOICE from a BER stream and wraps the result in a TaggedChoice2 whose
 * int selector records which alternative matched. A JSS CHOICE.Template, filled once per instance
 * in the initializer, does the parsing. decode then maps the decoded tag back to TAG_FIRST,
 * TAG_SECOND or TAG_THIRD.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.cert2.Record;

public class ChoiceTemplate implements ASN1Template {

    private CHOICE.Template choices = new CHOICE.Template();

    {
        // The untagged alternative is recognised by its universal SEQUENCE tag, which decode later
        // compares against SEQUENCE.TAG.
        choices.addElement(Certificate.getTemplate());
        // Context tags 0 and 1 keep the other two alternatives apart, and decode tests for them in
        // the same numbering.
        choices.addElement(new Tag(0L), ANY.getTemplate());
        choices.addElement(new Tag(1L), Record.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return choices.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
        ChoiceTemplate2.getKeys();

        CHOICE choice = (CHOICE) choices.decode(is);
        Tag tag = choice.getTag();
        if (tag.equals(SEQUENCE.TAG)) {
            return new TaggedChoice2(TaggedChoice2.TAG_FIRST, choice.getValue());
        } else if (tag.equals(Tag.get(0L))) {
            return new TaggedChoice2(TaggedChoice2.TAG_SECOND, choice.getValue());
        } else if (tag.equals(Tag.get(1L))) {
            return new TaggedChoice2(TaggedChoice2.TAG_THIRD, choice.getValue());
        }

        // Reached when the matched tag is none of the three, so callers must handle null.
        return null;
    }

    @Override
    public ASN1Value decode(Tag atag, InputStream is) throws IOException, InvalidBERException {
        // The supplied tag is ignored, because each alternative already carries its own tag.
        return this.decode(is);
    }
}
