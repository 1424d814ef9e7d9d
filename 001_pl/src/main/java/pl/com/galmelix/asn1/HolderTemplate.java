package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.c.o;
import org.mozilla.jss.util.f;

/**
 * Decoder for Holder; the choice is told apart by tag, a SEQUENCE tag meaning the key and tag 0
 * meaning the value.
 */
public class HolderTemplate implements h {
    private q spec = new q();

    public HolderTemplate() {
        spec.a(o.c());
        spec.a(new af(0L), T.d());
    }


    @Override
    public boolean a(af tag) {
        return spec.a(tag);
    }

    @Override
    public j a(InputStream is) throws IOException, InvalidBERException {
        p seq = (p) spec.a(is);
        j result = null;
        // Any other tag leaves result null, so callers get null instead of an exception.
        if (seq.a_3().equals(aa.d)) {
            result = new Holder((o)seq.a_4());
        } else if (seq.a_3().equals(af.a(0L))) {
            result = new Holder((T)seq.a_4());
        }
        return result;
    }

    @Override
    public j a(af explicitTag, InputStream is) throws IOException, InvalidBERException {
        // Only a tag this choice accepts is allowed; it is then decoded by its own tag, as Holder
        // writes it.
        f.a(a(explicitTag));
        return a(is);
    }
}
