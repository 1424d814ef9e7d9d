package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.o;

public class PairTemplate implements h {

    org.mozilla.jss.asn1.aa templates = new org.mozilla.jss.asn1.aa();

    {
        templates.b(o.b());
        templates.b(ay.d());
    }

    @Override
    public boolean a(ai atag) {
        return PairValue.TAG.equals(atag);
    }

    @Override
    public j a(InputStream is) throws InvalidBERException, IOException {
        return a(PairValue.TAG, is);
    }

    @Override
    public j a(ai atag, InputStream is) throws InvalidBERException, IOException {
        ad seq = (ad) templates.a(atag, is);
        PairValue pairValue = new PairValue();
        ChoiceTemplate2.getKeys();
        j fi = seq.a(0);
        if (fi != null) {
            pairValue.setFirst((o) seq.a(0));
        }

        j si = seq.a(1);
        if (si != null) {
            pairValue.setSecond((ay) seq.a(1));
        }
        return pairValue;
    }
}
