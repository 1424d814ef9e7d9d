package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.v;
import org.mozilla.jss.util.f;

public class ItemChoiceDecoder implements h {

    private q template = new q();

    public ItemChoiceDecoder() {
        template.a(v.a_5());
        template.a(Record.getDecoder());
    }

    public boolean a(af arg0) {
        return template.a(arg0);
    }

    public j a(InputStream arg0) throws InvalidBERException, IOException {

        p choice = (p) template.a(arg0);

        return new ItemChoice(choice.a_4());
    }

    public j a(af arg0, InputStream arg1) throws InvalidBERException, IOException {

        f.a(a(arg0));
        return a(arg1);
    }
}
