package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.uc;

/**
 * Decodes a choice between a t value and a uc value. It returns a TaggedValue that records which
 * one was read.
 */
public class AlgorithmDecoder implements org.mozilla.jss.asn1.h {
    private org.mozilla.jss.asn1.gb registry;

    public boolean a(gc tag) {
        return this.registry.a(tag);
    }

    /**
     * The tag argument is ignored.
     */
    public org.mozilla.jss.asn1.j a(gc tag, InputStream in)
            throws InvalidBERException, IOException {
        return a(in);
    }

    public org.mozilla.jss.asn1.j a(InputStream in) throws IOException,
            InvalidBERException {
        boolean skip = CertificateUtils.disabled;
        org.mozilla.jss.asn1.fb item = (org.mozilla.jss.asn1.fb) this.registry
                .a(in);
        org.mozilla.jss.asn1.gc tag = item.a();

        // A t tag gives a payload and tag 0 gives a uc value marked with uc.b. Any other tag gives
        // null.
        boolean matches = tag.equals(org.mozilla.jss.asn1.t.d);
        if (!skip) {
            if (matches)
                return new TaggedValue(org.mozilla.jss.asn1.t.d,
                        item.a_3());

            matches = tag.equals(gc.a(0));
        }

        if (matches)
            return new TaggedValue(uc.b, item
                    .a_3());

        return null;
    }

    public AlgorithmDecoder() {
        this.registry = new org.mozilla.jss.asn1.gb();

        this.registry.a(org.mozilla.jss.asn1.t.a_4());

        this.registry.a(uc.d());
    }
}
