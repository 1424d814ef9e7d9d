/*
 * Wraps a SEQUENCE, such as the list of certificates SingleItemDecoder produces, and encodes it
 * directly under the universal SEQUENCE tag or a tag given by the caller. getSequence returns the
 * stored object.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SingleItem implements ASN1Value {
    private SEQUENCE sequence;

    public SEQUENCE getSequence() {
        return this.sequence;
    }

    public SingleItem(SEQUENCE structure) {
        int flag = PairHeadTemplate.flag();
        if (flag != 0) {
            return;
        }
        // Under a zero flag a null list is rejected. An empty list is accepted, because
        // SingleItemDecoder yields an empty SEQUENCE rather than null.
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

    public static SingleItemDecoder getDecoder() {
        return DECODER;
    }

    private static SingleItemDecoder DECODER = new SingleItemDecoder();
}
