/*
 * Places a given SEQUENCE as the sole element of a new outer SEQUENCE. When that SEQUENCE is the
 * Pair list read by WrapperDecoder, encode reproduces the two-level layout the decoder expects.
 * The stored list has no getter.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class Wrapper implements ASN1Value {
    private SEQUENCE sequence;

    public Wrapper(SEQUENCE pair) {
        this.sequence = new SEQUENCE();
        this.sequence.addElement(pair);
    }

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

    public static WrapperDecoder getDecoder() {
        return DECODER;
    }

    private static WrapperDecoder DECODER = new WrapperDecoder();
    /**
     * Assigned after DECODER during static initialisation. Any code run while DECODER is being
     * constructed would still see TAG as null.
     */
    static Tag TAG = SEQUENCE.TAG;
}
