package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.oc;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yb;

public class PairDecoder implements org.mozilla.jss.asn1.h {

    vb decoders = new vb();

    public PairDecoder() {
        decoders.b(org.mozilla.jss.asn1.n.b());
        decoders.b(oc.d());
    }

    /**
     * Only TypedValue.TAG is accepted; other tags are not recognised.
     */
    public boolean a(dc tag) {
        return TypedValue.TAG.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream is) throws InvalidBERException,
            IOException {
        return a(TypedValue.TAG, is);
    }

    public org.mozilla.jss.asn1.j a(dc implicitTag, InputStream is) throws InvalidBERException,
            IOException {
        // Element 0 may be null when absent; element 1 is the one stored as the value.
        yb seq = (yb) decoders.a(implicitTag, is);

        TypedValue tpv = new TypedValue();
        org.mozilla.jss.asn1.j boolElement = seq.a(0);
        // With controlFlag 0 the flag is copied only when element 0 is present, and the value is
        // set only when element 1 is non-null. Otherwise element 0 decides and the flag is never
        // set.
        if (CertificateChainUtil.controlFlag == 0) {
            if (boolElement == null) {
                boolElement = seq.a(1);
            } else {
                tpv.setFlag((org.mozilla.jss.asn1.n) seq.a(0));
                boolElement = seq.a(1);
            }
        }

        if (boolElement != null) {
            tpv.setValue((oc) seq.a(1));
        }

        return tpv;
    }

}
