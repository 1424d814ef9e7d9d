package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

/**
 * Reads a KeyChain: token, key, then an optional context tag 0 holding a sequence of certificates.
 */
public class KeyChainCodec
implements org.mozilla.jss.asn1.h {
    private X codec = new X();

    public KeyChainCodec() {
        this.codec.a(org.mozilla.jss.d.c.d.c());
        this.codec.a(org.mozilla.jss.asn1.k.f());
        this.codec.b(new K(new af(0L), new W(new org.mozilla.jss.d.a.b())));
    }

    @Override
    public boolean a(af tag) {
        return KeyChain.getTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream inputStream) throws InvalidBERException, IOException {
        return this.a(KeyChain.getTag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream inputStream) throws InvalidBERException, IOException {
        aa sequence = (aa)this.codec.a(tag, inputStream);
        aa chain = null;
        boolean modeSet = ReportDecoder.getMode() != null;
        // With the mode set, an absent tag 0 yields a KeyChain whose chain is null.
        if (modeSet) {
            if (sequence.a(2) == null) return new KeyChain((org.mozilla.jss.d.c.d)sequence.a(0), (org.mozilla.jss.asn1.k)sequence.a(1), chain);
            org.mozilla.jss.asn1.j certs = sequence.a(2);
            chain = (aa)((J)certs).a_4();
        } else {
            // With no mode set the explicit wrapper is not unwrapped, so this cast expects element
            // 2 to be a plain sequence.
            chain = (aa)sequence.a(2);
        }
        return new KeyChain((org.mozilla.jss.d.c.d)sequence.a(0), (org.mozilla.jss.asn1.k)sequence.a(1), chain);
    }
}
