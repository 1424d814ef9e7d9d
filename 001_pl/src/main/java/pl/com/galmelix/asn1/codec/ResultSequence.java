package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

/**
 * Wraps a value and a {@link T} as an ASN.1 sequence.
 */
public class ResultSequence implements ASN1Value {

    /**
     * Sequence containing both elements.
     */
    private SEQUENCE sequence;

    /**
     * Wrapped value.
     */
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier value;

    /**
     * Second element of the sequence.
     */
    private OCTET_STRING kind;

    /**
     * Creates wrapper for the passed elements.
     *
     * @param value first element
     * @param kind second element
     */
    public ResultSequence(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier value, OCTET_STRING kind) {
        this.sequence = new SEQUENCE();
        this.sequence.addElement(value);
        this.value = value;
        this.sequence.addElement(kind);
        this.kind = kind;
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(final OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(final Tag rule, final OutputStream out) throws IOException {
        sequence.encode(rule, out);
    }

    /**
     * @return template for decoding ASN.1 sequence
     */
    public static ResultSequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    /** Auxiliary template for decoding */
    private static ResultSequenceTemplate TEMPLATE = new ResultSequenceTemplate();
}
