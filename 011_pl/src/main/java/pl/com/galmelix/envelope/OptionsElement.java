package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.encoding.ChoiceDecoder;

/**
 * Decodes a MetaElement (the issuer's second form).
 */
public class OptionsElement implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public OptionsElement() {
        // The names come first and untagged, each read as a general name by ChoiceDecoder.
        decoders.addOptionalElement(new SEQUENCE.OF_Template(new ChoiceDecoder()));
        // [0] and [1] must match the tags MetaElement writes. Absent parts reach MetaElement as
        // null.
        decoders.addOptionalElement(new Tag(0L), new HeaderDecoder());
        decoders.addOptionalElement(new Tag(1L), new LayoutElement());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return MetaElement.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(MetaElement.TAG, in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) decoders.decode(tag, in);
        return new MetaElement((SEQUENCE) sequence.elementAt(0), (HeaderRecord) sequence.elementAt(1),
                (ExtraData) sequence.elementAt(2));
    }
}
