package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.p;

public class ChoiceDecoder implements org.mozilla.jss.asn1.h {
    private org.mozilla.jss.asn1.q registry =
            new org.mozilla.jss.asn1.q();
    public ChoiceDecoder() {
        registry.a(org.mozilla.jss.asn1.w.a_5());
        registry.a(org.mozilla.jss.asn1.ar.d());
    }

    @Override
    public boolean a(af tag) {
        return registry.a(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(af tag, InputStream istream)
        throws InvalidBERException, IOException {
        return a(istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream)
        throws IOException, InvalidBERException {
        p choice = (p)registry.a(istream);
		if (choice.a_3().equals(org.mozilla.jss.asn1.w.d)) {
			return new Wrapper2(org.mozilla.jss.asn1.w.d, choice.a_4());
		} else if (choice.a_3().equals(af.a(0L))) {
			return new Wrapper2(org.mozilla.jss.asn1.ar.b, choice.a_4());
		}
        return null;

    }
}
