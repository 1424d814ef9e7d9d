/*
 * Wraps an optional Head and an optional Alternative as an ASN.1 SEQUENCE, keeping the parts in
 * typed fields for the getters and delegating encoding to an internal SEQUENCE. Each constructor
 * passes the parts it gets to that SEQUENCE, first before second. The tag is always the universal
 * SEQUENCE tag, and PairDecoder, held as one shared static instance, is the matching decoder.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class Pair implements ASN1Value {
    /**
     * Every constructor creates a new SEQUENCE, so no two Pairs share one.
     */
    private SEQUENCE encoder;
    
    private Head first;
    
    private Alternative second;
    
    private static final Tag TAG;
    private static final PairDecoder DECODER;

    public Pair() {
        encoder = new SEQUENCE();
    }

    public Pair(final Head first, final Alternative second) {
        this.encoder = new SEQUENCE();
        encoder.elementAt(first);
        encoder.elementAt(second);
        this.first = first;
        this.second = second;
    }

    public Pair(final Head first) {
        this.encoder = new SEQUENCE();
        encoder.elementAt(first);
        this.first = first;
    }

    public Pair(final Alternative second) {
        this.encoder = new SEQUENCE();
        encoder.elementAt(second);
        this.second = second;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(final OutputStream stream) throws IOException {
        encoder.encode(stream);
    }

    @Override
    public void encode(final Tag tag, final OutputStream stream) throws IOException {
        // Passing a tag lets a caller encode the same content under an implicit tag in place of
        // SEQUENCE.
        encoder.encode(tag, stream);
    }

    public static PairDecoder getDecoder() {
        return DECODER;
    }

    public Alternative getSecond() {
        return second;
    }

    public Head getFirst() {
        return first;
    }

    /**
     * Package-level static access to the tag, so PairDecoder can match and decode without a Pair
     * instance.
     */
    static Tag getTag0() {
        return TAG;
    }

    static {
        TAG = SEQUENCE.TAG;
        // Created at class load. Its constructor asks Head and Alternative for their decoders, so
        // those classes load first.
        DECODER = new PairDecoder();
    }
}
