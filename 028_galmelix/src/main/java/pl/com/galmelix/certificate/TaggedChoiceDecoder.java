/*
 * Decodes a three-way CHOICE into a SequenceEntry. A Certificate arrives under the universal
 * SEQUENCE tag, and raw values are mapped from context tags 0 and 1. The CHOICE template holds one
 * Certificate template and two ANY templates. decode reads whichever alternative matched and turns
 * its tag into a SequenceEntry index.
 */
package pl.com.galmelix.certificate;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;

public class TaggedChoiceDecoder implements ASN1Template {

    private CHOICE.Template decoders = new CHOICE.Template();

    public TaggedChoiceDecoder() {
        decoders.addElement(Certificate.getTemplate());
        // ANY templates match any tag, so the real tag is checked after decoding rather than by
        // the template.
        decoders.addElement(ANY.getTemplate());
        decoders.addElement(ANY.getTemplate());
    }

    public boolean tagMatch(Tag tag1) {
        return decoders.tagMatch(tag1);
    }

    public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
        CHOICE element = (CHOICE) decoders.decode(is);

        // find out which one was chosen
        Tag tag = element.getTag();
        // yb.e gives TAG_FIRST, context tag 0 TAG_SECOND and context tag 1
        // TAG_THIRD. Other tags return null.
        if (tag.equals(SEQUENCE.TAG)) {
            return new SequenceEntry(SequenceEntry.TAG_FIRST, element.getValue());
        } else
        if (tag.equals(Tag.get(0L))) {
            return new SequenceEntry(SequenceEntry.TAG_SECOND, element.getValue());
        } else
        if (tag.equals(Tag.get(1L))) {
            return new SequenceEntry(SequenceEntry.TAG_THIRD, element.getValue());
        } else
            return null;
    }

    /**
     * The supplied tag is ignored, and the choice is read with whatever tag appears in the stream.
     */
    public ASN1Value decode(Tag tag, InputStream is) throws IOException, InvalidBERException {
        return decode(is);
    }

}
