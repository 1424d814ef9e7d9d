/*
 * Holds a GeneralizedTime and an optional ENUMERATED header and encodes them as a SEQUENCE, with
 * the header wrapped in explicit tag 0 only when it is set. The no-tag encode uses getTag, tag
 * number 1, while tag() returns the universal SEQUENCE tag.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

public class Payload2 implements Primitive {
    private static final Tag TAG = SEQUENCE.TAG;
    private GeneralizedTime payload;

    private ENUMERATED header;
    /**
     * One codec instance, shared through getCodec.
     */
    private static final PayloadCodec DEFAULT_CODEC = new PayloadCodec();

    public ENUMERATED getHeader() {
        return this.header;
    }

    public void setHeader(ENUMERATED header) {
        this.header = header;
    }

    public Payload2(GeneralizedTime payload) {
        super();
        this.payload = payload;
    }

    @Override
    public Tag getTag() {
        return Tag.get(1L);
    }

    @Override
    public void encode(final Tag tag, final OutputStream outputStream)
            throws IOException {
        final SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(this.payload);
        // Without a header the sequence holds only the time.
        if (this.header != null) {
            sequence.addElement(new EXPLICIT(new Tag(0L), this.header));
        }
        // The given tag replaces the SEQUENCE's own tag in the output.
        sequence.encode(tag, outputStream);
    }

    @Override
    public void encode(final OutputStream outputStream) throws IOException {
        this.encode(this.getTag(), outputStream);
    }

    public GeneralizedTime getPayload() {
        return this.payload;
    }

    public static PayloadCodec getCodec() {
        return Payload2.DEFAULT_CODEC;
    }

    static Tag tag() {
        return Payload2.TAG;
    }
}
