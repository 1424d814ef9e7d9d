package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.DualSequence;
import pl.com.galmelix.asn1.EssCertId;

/** Decoder of {@link ThreeItemSequence}: three optional explicitly tagged sequences. */
public class ThreeItemSpec implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ThreeItemSpec() {
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(ANY.getTemplate())));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(ANY.getTemplate())));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), new SEQUENCE.OF_Template(ANY.getTemplate())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SEQUENCE.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(SEQUENCE.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);
        return new ThreeItemSequence(content(seq, 0), content(seq, 1), content(seq, 2));
    }

    private static SEQUENCE content(SEQUENCE seq, int index) {
        EXPLICIT e = (EXPLICIT) seq.elementAt(index);
        return e == null ? null : (SEQUENCE) e.getContent();
    }
}
