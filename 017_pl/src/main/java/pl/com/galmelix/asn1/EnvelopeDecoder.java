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
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.b;

public class EnvelopeDecoder implements h {

    private ac decoder = new ac();

    public EnvelopeDecoder() {
        decoder.a(Document2.getDecoder());
        decoder.a(b.c());
        decoder.a(k.f());

        decoder.b(new lb(new ic(0L),
                new zb(a.e())));
    }

    @Override
    public boolean a(ic tag) {
        return Envelope.getTag().equals(tag);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(Envelope.getTag(), istream);
    }

    @Override
    public j a(ic tag, InputStream istream) throws InvalidBERException, IOException {
        dc d = (dc) decoder.a(tag, istream);
        Document2 header = (Document2) d.a(0);
        b issuer = (b) d.a(1);
        k serial = (k) d.a(2);
        a[] attributes = null;

        if (d.a_4() == 4) {
            dc ad = (dc) ((kb) d.a(3)).a_4();
            if (ad != null) {
                int ac = ad.a_4();
                attributes = new a[ac];
                for (int i = 0; i < ad.a_4(); i++) {
                    attributes[i] = (a) ad.a(i);
                }
            }
        }
        return new Envelope(header, issuer, serial, attributes);
    }
}
