package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class PairHolder implements j {
    private Header first;
    private Payload second;
    private ad encoder;
    private static final ai tag;

    static {
        tag = ad.e;
    }

    private static final EmptyTemplate template = new EmptyTemplate();

    public Header getFirst() {
        return first;
    }

    public Payload getSecond() {
        return second;
    }

    public PairHolder(Header first, Payload second) {
        int i = BerDecoder.getAlignment();
        this.encoder = new ad();
        this.first = first;
        this.encoder.a(first);
        if(i == 0) {
            this.second = second;
            if(second == null) {
                return;
            }
        }
        this.encoder.a(second);
    }

    @Override
    public ai a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream outputStream) throws IOException {
        this.a(tag, outputStream);
    }

    @Override
    public void a(ai implicitTag, OutputStream outputStream) throws IOException {
        this.encoder.a(implicitTag, outputStream);
    }

    public static EmptyTemplate getTemplate() {
        return template;
    }

    static ai getTag() {
        return tag;
    }
}
