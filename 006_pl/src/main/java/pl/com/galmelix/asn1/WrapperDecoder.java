/*
 * Decodes input that is either a SEQUENCE OF elements read by ChoiceTemplate2 or a value under tag
 * 0 read by ContentDecoder. Both are registered as alternatives of one JSS CHOICE template. decode
 * runs that template and turns only the tag 0 alternative into a Wrapper; the other alternative is
 * read from the stream but yields null.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.codec.ChoiceTemplate2;

public class WrapperDecoder implements ASN1Template {

    private CHOICE.Template registry = new CHOICE.Template();

    public WrapperDecoder() {

        SEQUENCE.OF_Template sequenceOfChoice =
                new SEQUENCE.OF_Template(
                        new ChoiceTemplate2());

        // Added without a tag, so this alternative is matched by its own SEQUENCE tag.
        registry.addElement(sequenceOfChoice);

        ContentDecoder decoder = new ContentDecoder();

        Tag tag = new Tag(0);

        // Tag 0 replaces ContentDecoder's own tag, and decode relies on this tag number to
        // recognise the alternative.
        registry.addElement(tag, decoder);
    }

    @Override
    public boolean tagMatch(final Tag itag) {
        return registry.tagMatch(itag);
    }

    @Override
    public ASN1Value decode(final Tag itag, final InputStream stream)
            throws InvalidBERException, IOException {
        // itag is ignored, because the CHOICE template works out the alternative from the stream
        // itself.
        return decode(stream);
    }

    @Override
    public ASN1Value decode(final InputStream stream)
            throws IOException, InvalidBERException {

        Object obj = registry.decode(stream);
        CHOICE seq = (CHOICE) obj;
        Tag tag = seq.getTag();

        if (tag == null) {
            return null;
        }

        Tag expectedTag = new Tag(0);

        // The cast needs ContentDecoder to return a Payload; any other type throws
        // ClassCastException.
        return tag.equals(expectedTag)
                ? new Wrapper((Payload) seq.getValue())
                : null;
    }

}
