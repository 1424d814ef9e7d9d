package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.jb;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

public class CrlCodec implements h {
    yb schema;

    public CrlCodec() {
        this.schema = null;
        this.schema = new yb();
        this.schema.a(Version.getZero());
        this.schema.a(org.mozilla.jss.d.c.b.c());
        this.schema.a(org.mozilla.jss.asn1.k.f());
        xb v = new xb(org.mozilla.jss.d.a.a.e());
        this.schema.b(new jb(new gc(0), v));
    }

    public boolean a(gc tag) {
        return Envelope.TAG.equals(tag);
    }

    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(Envelope.TAG, is);
    }

    public j a(gc implicitTag, InputStream is) throws InvalidBERException, IOException {
        bc seq = (bc) this.schema.a(implicitTag, is);
        Envelope ret = new Envelope((Version) seq.a(0), (org.mozilla.jss.d.c.b) seq.a(1), (org.mozilla.jss.asn1.k) seq.a(2));
        j elem = seq.a(3);
        if (DecodeState.flag == 0) {
            if (elem == null) {
                return ret;
            }
            elem = seq.a(3);
        }
        ret.setBody((bc) ((ib) elem).a_3());
        return ret;
    }
}
