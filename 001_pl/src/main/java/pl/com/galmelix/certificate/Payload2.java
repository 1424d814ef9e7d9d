package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.as;

public class Payload2 implements Primitive {
    private static final af TAG = aa.d;
    private aj payload;

    private as header;
    private static final PayloadCodec DEFAULT_CODEC = new PayloadCodec();

    public as getHeader() {
        return this.header;
    }

    public void setHeader(as header) {
        this.header = header;
    }

    public Payload2(aj payload) {
        super();
        this.payload = payload;
    }

    /**
     * Written under context tag [1] unless the caller passes a tag. TAG is only handed out through
     * getTag.
     */
    @Override
    public af a_3() {
        return af.a(1L);
    }

    @Override
    public void a(final af tag, final OutputStream outputStream)
            throws IOException {
        final aa sequence = new aa();
        sequence.a(this.payload);
        // Without a mode nothing reaches the stream.
        if (ReportDecoder.getMode() == null) {
            return;
        }
        // The header is optional and follows the payload as explicit [0].
        if (this.header != null) {
            sequence.a(new J(new af(0L), this.header));
        }
        sequence.a(tag, outputStream);
    }

    @Override
    public void a(final OutputStream outputStream) throws IOException {
        this.a(this.a_3(), outputStream);
    }

    public aj getPayload() {
        return this.payload;
    }

    public static PayloadCodec getCodec() {
        return Payload2.DEFAULT_CODEC;
    }

    static af getTag() {
        return Payload2.TAG;
    }
}
