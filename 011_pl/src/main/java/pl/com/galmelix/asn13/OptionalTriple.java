/*
 * Holds up to three optional parts, a Wrapper, an ItemList and an EnumSequence. Each part that is
 * present goes into one SEQUENCE inside an EXPLICIT wrapper with context tag [0], [1] or [2].
 * encode writes that SEQUENCE, and the getters return the constructor arguments.
 * OptionalTripleDecoder reverses the layout, stripping the tags and passing null for parts that
 * are absent.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;

public class OptionalTriple implements ASN1Value {
    private SEQUENCE sequence;

    public Wrapper getFirst() {
        return this.first;
    }

    public ItemList getSecond() {
        return this.second;
    }

    public EnumSequence getThird() {
        return this.third;
    }

    public OptionalTriple(Wrapper first, ItemList second, EnumSequence third) {
        // The flag decides whether the [0] part is added only when present; both paths
        // create a new SEQUENCE.
        int flag = PairHeadTemplate.flag();
        this.first = first;
        this.second = second;
        this.third = third;
        if ((flag == 0)) {
            this.sequence = new SEQUENCE();
            if (first != null)
                this.sequence.addElement(new EXPLICIT(new Tag(0), first));
        } else {
            this.sequence = new SEQUENCE();
            this.sequence.addElement(new EXPLICIT(new Tag(0), first));
        }
        // A null part contributes no tag, and the tag numbers let the decoder place the parts that
        // remain. For example, with a zero flag and only third given, the SEQUENCE holds just [2]
        // and decodes back with null at indexes 0 and 1.
        if (second != null)
            sequence.addElement(new EXPLICIT(new Tag(1), second));
        if (third != null) {
            sequence.addElement(new EXPLICIT(new Tag(2), third));
        }
    }

    static Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        sequence.encode(tag, ostream);
    }

    public static OptionalTripleDecoder getDecoder() {
        return DECODER;
    }

    private static OptionalTripleDecoder DECODER = new OptionalTripleDecoder();
    private EnumSequence third;
    private ItemList second;
    private Wrapper first;
}
