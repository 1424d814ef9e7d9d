/*
 * Holds a TypedPairSequence and a ChoiceWrapper and encodes them as one SEQUENCE, first element
 * then second. The JSS SEQUENCE built in the constructor is what encode writes, while the two
 * fields only feed the getters; decoding goes through the shared PairSequenceTemplate, which
 * rebuilds an instance from the decoded elements.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Sequence of a {@link TypedPairSequence} and a {@link ChoiceWrapper}, decoded by a
 * {@link PairSequenceTemplate}.
 */
public class PairSequence2 implements ASN1Value {

    private SEQUENCE sequence;

    private TypedPairSequence first;

    private ChoiceWrapper second;

    public TypedPairSequence getFirst() {
        return first;
    }

    public ChoiceWrapper getSecond() {
        return second;
    }

    public PairSequence2(final TypedPairSequence first, final ChoiceWrapper second) {
        this.first = first;
        this.second = second;
        sequence = new SEQUENCE();
        sequence.addElement(first);
        sequence.addElement(second);
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    @Override
    public void encode(Tag rule, OutputStream out) throws IOException {
        // The rule replaces the outer SEQUENCE tag, so an implicit tag changes only the
        // identifier, not the encoded contents.
        sequence.encode(rule, out);
    }

    public static PairSequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    /** Auxiliary template for decoding data packed by this element. */
    private static PairSequenceTemplate TEMPLATE = new PairSequenceTemplate();
}
