package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.yb;

public class RevokedEntryCodec implements h {
    yb schema = null;

    public RevokedEntryCodec() {
        this.schema = new yb();
        this.schema.a(org.mozilla.jss.d.c.b.c());
        this.schema.a(tb.d());
        this.schema.a(tb.d());
        this.schema.a(uc.d());
    }

    public boolean a(gc tag) {
        return RevokedEntry.TAG.equals(tag);
    }

    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(RevokedEntry.TAG, is);
    }

    public j a(gc implicitTag, InputStream is) throws InvalidBERException, IOException {
        bc seq = (bc) this.schema.a(implicitTag, is);
        j ret = new RevokedEntry((org.mozilla.jss.d.c.b) seq.a(0), (tb) seq.a(1), (tb) seq.a(2), (uc) seq.a(3));
        return ret;
    }
}
