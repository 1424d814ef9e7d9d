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

/** Decoder of {@link PairSequence}: the hash of a CRL and its optional identifier. */
public class PairSpec implements ASN1Template {

    /**
     * Built once per instance by the constructor and reused by every decode call on it.
     */
    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public PairSpec() {
        // Element order fixes the positions decode reads: index 0 is the choice and index 1 the
        // optional name.
        template.addElement(ChoiceElement.getDecoder());
        template.addOptionalElement(NameExtension.getSpec());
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
        // When the optional element is absent, index 1 is null, so the pair is built with a null
        // name.
        return new PairSequence(new ChoiceElement(seq.elementAt(0)), (NameExtension) seq.elementAt(1));
    }
}
