package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.qc;
import org.mozilla.jss.asn1.zc;

public class HeaderDecoder implements h {

    private ac decoder = new ac();

    public HeaderDecoder() {
        decoder.a(new qc());
        decoder.b(new lb(new ic(0L), new pb()));
    }

    @Override
    public boolean a(ic tag) {
        return Footer.getDefaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream) throws InvalidBERException, IOException {
        return a(Footer.getDefaultTag(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(ic tag, InputStream istream) throws InvalidBERException, IOException {
        dc d = (dc) decoder.a(tag, istream);
        Footer header = new Footer((nc) d.a(0));

        if (d.a(1) != null) {
            header.setExtra((zc) ((kb) d.a(1)).a_4());
        }
        return header;
    }
}
