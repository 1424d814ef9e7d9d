package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.as;

/**
 * Decodes the SEQUENCE of a time value and an optional context tag 0 element holding the value of
 * a Payload2.
 */
public class PayloadCodec
implements org.mozilla.jss.asn1.h {
    private X codec = new X();

    public PayloadCodec() {
        this.codec.a(new am());
        // Context tag 0 is an explicit, optional element, so an absent value leaves element 1
        // null.
        this.codec.b(new K(new af(0L), new O()));
    }

    @Override
    public boolean a(af tag) {
        return Payload2.getTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream inputStream) throws InvalidBERException, IOException {
        return this.a(Payload2.getTag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream inputStream) throws InvalidBERException, IOException {
        aa sequence = (aa)this.codec.a(tag, inputStream);
        aj time = (aj)sequence.a(0);
        boolean modeSet = ReportDecoder.getMode() != null;
        Payload2 payload = new Payload2(time);
        // With no mode set, element 1 is unwrapped even when absent, so input lacking tag 0 fails
        // here.
        if (modeSet) {
            if (sequence.a(1) == null) return payload;
        }
        org.mozilla.jss.asn1.j reason = sequence.a(1);
        // The explicit wrapper is unwrapped to reach the inner value before the cast.
        payload.setValue((as)((J)reason).a_4());
        return payload;
    }
}
