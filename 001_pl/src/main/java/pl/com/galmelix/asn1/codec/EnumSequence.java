package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Wraps two values as an ASN.1 sequence.
 */
public class EnumSequence implements ASN1Value {

    /**
     * Sequence containing both elements.
     */
    private SEQUENCE sequence;

    /**
     * First element.
     */
    private OBJECT_IDENTIFIER first;

    /**
     * Second element.
     */
    private org.mozilla.jss.asn1.ANY second;

    /**
     * Creates wrapper for the passed elements.
     *
     * @param value first element
     * @param kind second element
     */
    public EnumSequence(OBJECT_IDENTIFIER value, org.mozilla.jss.asn1.ANY kind) {
        this.first = value;
        this.second = kind;
        this.sequence = new SEQUENCE();
        this.sequence.addElement(value);
        this.sequence.addElement(kind);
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
    public static EnumSequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    private static EnumSequenceTemplate TEMPLATE = new EnumSequenceTemplate();
}
