/*
 * Models a SEQUENCE whose first element is a ChoiceWrapper and whose second, a PairSequence, may
 * be absent. Encoding writes the JSS SEQUENCE assembled in the constructor, so whether it holds
 * one or two elements is fixed at construction; TaggedSequenceTemplate decodes the same layout
 * back into an instance.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;


/**
 * Sequence of a {@link ChoiceWrapper} and an optional {@link pl.com.galmelix.asn1.PairSequence}, decoded by a
 * {@link TaggedSequenceTemplate}.
 */
public class TaggedSequence2 implements ASN1Value {

    private SEQUENCE sequence;

    private ChoiceWrapper first;

    private pl.com.galmelix.asn1.PairSequence second;

    public TaggedSequence2(final ChoiceWrapper first, final pl.com.galmelix.asn1.PairSequence second) {
        sequence = new SEQUENCE();
        this.first = first;
        sequence.addElement(first);
        // the second element is encoded only when present
        if (second != null) {
            sequence.addElement(second);
        }
        // The field keeps null when the element is absent, so callers of getSecond must check for
        // null.
        this.second = second;
    }

    public ChoiceWrapper getFirst() {
        return first;
    }

    public pl.com.galmelix.asn1.PairSequence getSecond() {
        return second;
    }

    /**
     * Shared with TaggedSequenceTemplate for tag matching and untagged decoding, so both sides use
     * the same outer tag.
     */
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
        sequence.encode(rule, out);
    }

    public static TaggedSequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    private static TaggedSequenceTemplate TEMPLATE = new TaggedSequenceTemplate();
}
