package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link DualSequence}: an identifier and an optional sequence. */
public class DualSequenceDecoder implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public DualSequenceDecoder() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Optional. When it is absent, elementAt(1) is null and DualSequence receives a null
        // sequence.
        template.addOptionalElement(SEQUENCE.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return DualSequence.tagValue().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(DualSequence.tagValue(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // The tag is passed through, so the value can be read under an implicit tag.
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new DualSequence((OBJECT_IDENTIFIER) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
    }
}
