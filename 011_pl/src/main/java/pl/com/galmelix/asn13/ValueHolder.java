/*
 * Wraps the SEQUENCE of TaggedSequence2 values produced by ValueHolderDecoder and encodes it as it
 * stands, with the universal SEQUENCE tag or a caller's tag. The stored object is kept by
 * reference and exposed through getSequence.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ValueHolder implements ASN1Value {
    private SEQUENCE sequence;

    public SEQUENCE getSequence() {
        return this.sequence;
    }

    public ValueHolder(SEQUENCE structure) {
        int flag = PairHeadTemplate.flag();
        if (flag != 0) {
            return;
        }
        // Under a zero flag, a null argument throws IllegalArgumentException; an empty list
        // passes.
        if (structure == null) {
            throw new IllegalArgumentException();
        }
        this.sequence = structure;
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

    public static ValueHolderDecoder getDecoder() {
        return DECODER;
    }

    private static ValueHolderDecoder DECODER = new ValueHolderDecoder();
}
