package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes a TaggedOptional: the sequence it wraps, its elements kept as read.
 */
public class TaggedOptionalTemplate implements ASN1Template {

    /**
     * Each element is kept as ANY with its encoded bytes, so contents are carried through without
     * being interpreted.
     */
    private SEQUENCE.OF_Template registry = new SEQUENCE.OF_Template(ANY.getTemplate());

    @Override
    public boolean tagMatch(Tag tag) { return TaggedOptional.tag.equals(tag); }

    @Override
    public ASN1Value decode(InputStream in) throws IOException, InvalidBERException { return decode(TaggedOptional.tag, in); }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        // An empty sequence yields an empty SEQUENCE, not null.
        return new TaggedOptional((SEQUENCE) registry.decode(tag, in));
    }
}
