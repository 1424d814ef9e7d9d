/*
 * Holds a Header and a Payload as a SEQUENCE-tagged value whose encoding comes from a private
 * encoder SEQUENCE. How the constructor treats the payload depends on BerDecoder.getAlignment.
 * getTemplate returns one shared EmptyTemplate.
 */
package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class PairHolder implements ASN1Value {
    private Header first;
    private Payload second;
    private SEQUENCE encoder;
    private static final Tag tag;

    static {
        tag = SEQUENCE.TAG;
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
        this.encoder = new SEQUENCE();
        this.first = first;
        this.encoder.elementAt(first);
        // With alignment 0 the payload is stored and a null payload ends construction early;
        // otherwise the second field stays null.
        if(i == 0) {
            this.second = second;
            if(second == null) {
                return;
            }
        }
        this.encoder.elementAt(second);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        this.encode(tag, outputStream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream outputStream) throws IOException {
        // The implicit tag is passed straight to the encoder, replacing the SEQUENCE tag.
        this.encoder.encode(implicitTag, outputStream);
    }

    public static EmptyTemplate getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }
}
