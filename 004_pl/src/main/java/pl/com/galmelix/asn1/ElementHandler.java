package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decoder of {@link CrlTbsSequence}, the authority key identifier extension: [0] key
 * identifier, [1] issuer names, [2] serial number, each optional and implicitly tagged.
 */
public class ElementHandler implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    /**
     * Every element is optional, so an empty SEQUENCE decodes to three nulls. The tags are
     * context-specific and implicit, so [1] holds the GeneralName list directly.
     */
    public ElementHandler() {
        template.addOptionalElement(new Tag(0), OCTET_STRING.getTemplate());
        template.addOptionalElement(new Tag(1), new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
        template.addOptionalElement(new Tag(2), INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CrlTbsSequence.getSequenceTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(CrlTbsSequence.getSequenceTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // Absent elements come back as null at their fixed positions 0 to 2, which keeps these
        // casts aligned.
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new CrlTbsSequence((OCTET_STRING) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
                (INTEGER) seq.elementAt(2));
    }
}
