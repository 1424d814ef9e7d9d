package pl.com.galmelix.asn1.extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/** A hash with its algorithm, the second alternative of {@link ChoiceElement}. */
public class TaggedChoice implements ASN1Value {

    private final AlgorithmIdentifier algorithm;

    private final OCTET_STRING hash;

    public TaggedChoice(AlgorithmIdentifier algorithm, OCTET_STRING hash) {
        this.algorithm = algorithm;
        this.hash = hash;
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    public OCTET_STRING getHash() {
        return hash;
    }

    @Override
    public Tag getTag() {
        return SEQUENCE.TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(SEQUENCE.TAG, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // Algorithm comes before hash, the same order the decoder in getInstance expects at
        // indexes 0 and 1.
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(algorithm);
        seq.addElement(hash);
        // The given tag replaces SEQUENCE's own tag, so the caller can apply an implicit tag.
        seq.encode(implicitTag, ostream);
    }

    /**
     * Each call makes a new template, so callers do not share decoder state.
     */
    public static ASN1Template getInstance() {
        return new ASN1Template() {
            private final SEQUENCE.Template template = new SEQUENCE.Template();
            {
                template.addElement(AlgorithmIdentifier.getTemplate());
                template.addElement(OCTET_STRING.getTemplate());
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
                // Both elements are mandatory, so neither cast meets a null here.
                return new TaggedChoice((AlgorithmIdentifier) seq.elementAt(0), (OCTET_STRING) seq.elementAt(1));
            }
        };
    }
}
