package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.vc;
import org.mozilla.jss.asn1.yb;

public class ExtendedListCodec implements h {
    yb schema = null;

    public ExtendedListCodec() {
        this.schema = new yb();
        this.schema.a(vc.b_3());
        this.schema.b(ib.a(new gc(0), Extra.getCodec()));
    }

    public boolean a(gc tag) {
        return ExtendedList.TAG.equals(tag);
    }

    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(ExtendedList.TAG, is);
    }

    public j a(gc implicitTag, InputStream is) throws InvalidBERException, IOException {
        int x = DecodeState.flag;
        bc seq = (bc) this.schema.a(implicitTag, is);
        ExtendedList ret = new ExtendedList((vc) seq.a(0));
        j opt1 = seq.a(1);
        if (x == 0) {
            if (opt1 == null) {
                return ret;
            }
            opt1 = seq.a(1);
        }
        ret.setExtra((Extra) ((ib) opt1).a_3());
        return ret;
    }
}
