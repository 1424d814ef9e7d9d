package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;

public class Pair implements ASN1Value {
    private ad encoder;
    
    private Head first;
    
    private Alternative second;
    
    private static final Tag TAG;
    private static final PairDecoder DECODER;

    public Pair() {
        encoder = new ad();
    }

    public Pair(final Head first, final Alternative second) {
        this.encoder = new ad();
        encoder.a(first);
        encoder.a(second);
        this.first = first;
        this.second = second;
    }

    public Pair(final Head first) {
        this.encoder = new ad();
        encoder.a(first);
        this.first = first;
    }

    public Pair(final Alternative second) {
        this.encoder = new ad();
        encoder.a(second);
        this.second = second;
    }

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(final OutputStream stream) throws IOException {
        encoder.a(stream);
    }

    @Override
    public void encode(final Tag tag, final OutputStream stream) throws IOException {
        encoder.a(tag, stream);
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

    static Tag getTag0() {
        return TAG;
    }

    static {
        TAG = ad.e;
        DECODER = new PairDecoder();
    }
}
