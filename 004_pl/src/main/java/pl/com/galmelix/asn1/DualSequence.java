package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;

/**
 * SEQUENCE with up to two members. Null members are left out of the encoding.
 */
public class DualSequence implements ASN1Value {

    private ac body;

    public S getFirst() {
        return first;
    }

    public void setFirst(S first) {
        this.first = first;
    }

    public ac getSecond() {
        return second;
    }

    public void setSecond(ac second) {
        this.second = second;
    }

    private S first;

    private ac second;

    /**
     * The body is built once, here. setFirst and setSecond change only what the getters return,
     * never what is encoded.
     */
    public DualSequence(S first, ac second) {
        String[] flags = StringConstants.NULL();
        body = new ac();
        if (flags == null) {
            if (first != null) {
                body.a(first);
            }
            this.first = first;
        }
        if (flags == null) {
            if (second != null) {
                body.a(second);
            }
            this.second = second;
        }
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream outputStream) throws IOException {
        body.encode(outputStream);
    }

    /**
     * The given tag replaces the SEQUENCE tag on the body's encoding.
     */
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        body.encode(tag, outputStream);
    }

    private static final Tag tag = ac.e;
    private static final DualSequenceDecoder decoder = new DualSequenceDecoder();


    public static DualSequenceDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return tag;
    }

}
