package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;
import org.mozilla.jss.asn1.zb;
import org.mozilla.jss.d.c.b;

public class BundleDecoder implements h {

    private ac decoder = new ac();

    public BundleDecoder() {
        decoder.a(b.c());
        decoder.a(k.f());

        decoder.b(new lb(new ic(0L),
                new zb(new org.mozilla.jss.d.a.b())));
    }

    @Override
    public boolean a(ic tag) {
        return Bundle.getTag().equals(tag);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(Bundle.getTag(), istream);
    }

    @Override
    public j a(ic tag, InputStream istream) throws InvalidBERException, IOException {
        dc d = (dc) decoder.a(tag, istream);
        dc attributes = null;
        if (d.a(2) != null) {
            attributes = (dc) ((kb) d.a(2)).a_4();
        }
        return new Bundle((b) d.a(0), (k) d.a(1), attributes);
    }
}
