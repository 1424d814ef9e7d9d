package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * A template for decoding a {@link TaggedPair}: the issuer's general names and the serial number.
 */
public class Codec implements ASN1Template {

    private SEQUENCE.Template template;

    public Codec() {
        template = new SEQUENCE.Template();
        template.addElement(new SEQUENCE.OF_Template(TaggedChoice2.getTemplate()));
        template.addElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TaggedPair.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        // With no implicit tag, the pair is read under TaggedPair's own tag, the same tag tagMatch
        // accepts.
        return decode(TaggedPair.tag, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        // Element 0 is the SEQUENCE OF general names and element 1 the serial INTEGER. These casts
        // depend on the order of the constructor's addElement calls.
        return new TaggedPair((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1));
    }
}
