/*
 * Groups up to three SEQUENCE values into one outer SEQUENCE. When PairHeadTemplate.flag() is
 * zero, the constructor wraps each non-null value in an EXPLICIT context tag [0], [1] or [2].
 * encode writes the outer SEQUENCE with the universal SEQUENCE tag or a caller's tag.
 * SeqOfThreeDecoder reads the same layout and passes null for parts missing from the input.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SeqOfThree implements ASN1Value {
    private SEQUENCE sequence;

    public SEQUENCE getSequence() {
        return this.sequence;
    }

    public SeqOfThree(SEQUENCE firstItem, SEQUENCE secondItem, SEQUENCE thirdItem) {
        int flag = PairHeadTemplate.flag();
        if (flag != 0) {
            firstItem.addElement(new EXPLICIT(new Tag(2), thirdItem));
            return;
        }
        // Under a zero flag at least one part is required. An empty outer SEQUENCE from
        // SeqOfThreeDecoder therefore ends in IllegalArgumentException.
        if(firstItem == null &&
                secondItem == null &&
                thirdItem == null) {
            throw new IllegalArgumentException();
        }
        sequence = new SEQUENCE();
        // Absent parts leave gaps in the tag numbers. For example, first and third give [0] then
        // [2], which the decoder maps back to null at index 1.
        if (firstItem != null) {
            this.firstItem = firstItem;
            sequence.addElement(new EXPLICIT(new Tag(0), firstItem));
        }
        if (secondItem != null) {
            this.secondItem = secondItem;
            sequence.addElement(new EXPLICIT(new Tag(1), secondItem));
        }
        if (thirdItem != null) {
            this.thirdItem = thirdItem;
            sequence.addElement(new EXPLICIT(new Tag(2), thirdItem));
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

    public static SeqOfThreeDecoder getDecoder() {
        return DECODER;
    }

    private static SeqOfThreeDecoder DECODER = new SeqOfThreeDecoder();
    private SEQUENCE secondItem;
    private SEQUENCE firstItem;
    private SEQUENCE thirdItem;

}
