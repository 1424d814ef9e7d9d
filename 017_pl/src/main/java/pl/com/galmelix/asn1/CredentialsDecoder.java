package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.d.c.b;

public class CredentialsDecoder implements h {

    private ac decoder = new ac();

    public CredentialsDecoder() {
        decoder.a(b.c());
        decoder.a(vb.d());
        decoder.a(vb.d());
        decoder.a(yc.d());
    }

    @Override
    public boolean a(ic tag) {
        return Credentials.getTag().equals(tag);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(Credentials.getTag(), istream);
    }

    @Override
    public j a(ic tag, InputStream istream) throws InvalidBERException, IOException {
        dc d = (dc) decoder.a(tag, istream);
        return new Credentials((b) d.a(0),
                (vb) d.a(1), (vb) d.a(2), (yc) d.a(3));
    }
}
