package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.InputStream;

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

/** Decoder of {@link OptionalTripleSequence}: [0] CRL ids, [1] OCSP ids, [2] other references, each optional. */
public class OptionalTripleSpec implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public OptionalTripleSpec() {
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), SingleItemSequence.getSpec()));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), ItemListSequence.getSpec()));
        template.addOptionalElement(new EXPLICIT.Template(new Tag(2L), DualSequence.getDecoder()));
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
        return new OptionalTripleSequence((SingleItemSequence) content(seq, 0), (ItemListSequence) content(seq, 1), (DualSequence) content(seq, 2));
    }

    private static ASN1Value content(SEQUENCE seq, int index) {
        EXPLICIT e = (EXPLICIT) seq.elementAt(index);
        return e == null ? null : e.getContent();
    }
}
