package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.oc;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.ub;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yb;

public class RequestDecoder implements org.mozilla.jss.asn1.h {

    vb decoders = new vb();

    /**
     * Decoders follow the order Request writes its fields: version, name, key, limit, flag, then
     * items under context tag 0. The indexes 0 to 5 read in a() depend on this order.
     */
    public RequestDecoder() {

        org.mozilla.jss.asn1.lb verDecoder =
                (org.mozilla.jss.asn1.lb) oc.d();

        oc verDef =
                new oc(Request.getDefaultVersionCopy());

        decoders.a(verDecoder, verDef);
        decoders.a(Name.getDecoder());
        decoders.b(pb.e());
        decoders.b(oc.d());
        org.mozilla.jss.asn1.o fdec = org.mozilla.jss.asn1.n.b();
        org.mozilla.jss.asn1.n fdef = new org.mozilla.jss.asn1.n(false);
        decoders.a(fdec, fdef);
        ub idcdec = new ub(org.mozilla.jss.d.a.f.d());
        decoders.b(new dc(0L), idcdec);
    }

    public boolean a(dc tag) {
        return Request.TAG.equals(tag);
    }

    public org.mozilla.jss.asn1.j a(InputStream is)
            throws InvalidBERException, IOException {
        return a(Request.TAG, is);
    }

    public org.mozilla.jss.asn1.j a(dc implicitTag, InputStream is)
            throws InvalidBERException, IOException {
        // Read once so every step below sees the same value.
        int sysOff = CertificateChainUtil.controlFlag;
        yb seq = (yb) decoders.a(implicitTag, is);

        Name nameObject = (Name) seq.a(1);

        Request req = new Request(nameObject);
        req.setVersion((oc) seq.a(0));
        org.mozilla.jss.asn1.j next = seq.a(2);
        // With sysOff 0, key, limit and flag come from elements 2, 3 and 4. Otherwise they are
        // skipped and element 2 alone decides whether items are read from element 5.
        if (sysOff == 0) {
            if (next != null) {
                req.setKey((pb) seq.a(2));
            }
            next = seq.a(3);
        }

        if (sysOff == 0) {
            if (next != null) {
                req.setLimit((oc) seq.a(3));
            }
            next = seq.a(4);
        }

        if (sysOff == 0) {
            req.setFlag((org.mozilla.jss.asn1.n) seq.a(4));
            next = seq.a(5);
        }

        // setItems rejects null, so items are set only when the checked element is present;
        // otherwise the Request keeps its empty list.
        if (next != null) {
            req.setItems((yb) seq.a(5));
        }

        return req;
    }

}
