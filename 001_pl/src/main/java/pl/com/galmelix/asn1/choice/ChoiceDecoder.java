package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.u;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.asn1.x;
import org.mozilla.jss.asn1.z;
import org.mozilla.jss.util.f;

public class ChoiceDecoder implements h {

    private q template = new q();

    public ChoiceDecoder() {
        template.a(v.a_5());
        template.a(x.a_6());
        template.a(u.a_5());
        template.a(z.a_5());
    }

    public boolean a(af arg0) {
        return template.a(arg0);
    }

    public j a(InputStream arg0) throws InvalidBERException, IOException {

        p choice = (p) template.a(arg0);
        return new ValueChoice(choice.a_4());
    }

    public j a(af arg0, InputStream arg1) throws InvalidBERException, IOException {

        f.a(a(arg0));
        return a(arg1);
    }
}
