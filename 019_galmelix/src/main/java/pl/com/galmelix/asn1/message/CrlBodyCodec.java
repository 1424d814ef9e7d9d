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
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

public class CrlBodyCodec implements h {
    yb schema = null;

    public CrlBodyCodec() {
        this.schema = new yb();
        jb tag0 = ib.a(new gc(0), uc.d());
        ib a0 = new ib(new gc(0), Message.getZero());
        this.schema.a(tag0, a0);
        this.schema.b(ib.a(new gc(1), org.mozilla.jss.asn1.e.d()));
        this.schema.a(new xb(Attribute.getCodec()));
        xb v = new xb(org.mozilla.jss.d.a.f.d());
        this.schema.b(new jb(new gc(2), v));
    }

    public boolean a(gc tag) {
        return Message.tag.equals(tag);
    }

    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(Message.tag, is);
    }

    public j a(gc implicitTag, InputStream is) throws InvalidBERException, IOException {
        int x = DecodeState.flag;
        bc seq = (bc) this.schema.a(implicitTag, is);
        Message ret = new Message((bc) seq.a(2));
        j version = seq.a(0);
        if (x == 0) {
            if (version != null) {
                ret.setVersion((uc) ((ib) seq.a(0)).a_3());
            }
            version = seq.a(1);
        }
        if (x == 0) {
            if (version != null) {
                ret.setSignature((org.mozilla.jss.asn1.e) ((ib) seq.a(1)).a_3());
            }
            version = seq.a(3);
        }
        if (x == 0) {
            if (version == null) {
                return ret;
            }
            version = seq.a(3);
        }
        ret.setExtensions((bc) ((ib) version).a_3());
        return ret;
    }
}
