package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * An OCSP response: its status and, when the responder answered, the response bytes (type and
 * encoded body).
 */
public class Envelope implements ASN1Value {

    private static final Tag defaultTag = SEQUENCE.TAG;

    private static final EnvelopeDecoder decoder = new EnvelopeDecoder();

    private final CodeEnum status;

    private final ValuePair valuePair;

    public Envelope(CodeEnum status, ValuePair valuePair) {
        this.status = status;
        this.valuePair = valuePair;
    }

    public CodeEnum getStatus() {
        return status;
    }

    public ValuePair getValuePair() {
        return valuePair;
    }

    @Override
    public Tag getTag() {
        return defaultTag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(status);
        if (valuePair != null) {
            seq.addElement(new EXPLICIT(Tag.get(0L), valuePair));
        }
        seq.encode(implicitTag, ostream);
    }

    public static EnvelopeDecoder getDecoder() {
        return decoder;
    }

    static Tag getDefaultTag() {
        return defaultTag;
    }
}
