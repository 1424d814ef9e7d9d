package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;

public class RecordTemplate implements h {
    private ac registry = new ac();

    public RecordTemplate() {
        this.registry.a(Bundle2.getTemplate());
        this.registry.b(new lb(new ic(0L), new BundleDecoder()));
    }

    @Override
    public boolean a(ic tag) {
        return Record2.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream ins) throws InvalidBERException, IOException {
        return a(Record2.getStaticTag(), ins);
    }

    @Override
    public j a(ic tag, InputStream ins) throws InvalidBERException, IOException {
        dc contents = (dc) this.registry.a(ins);
        Bundle bundle = null;
        j filteredContents = contents.a(1);
        if (Credentials.mode == 0) {
            if (filteredContents != null) {
                filteredContents = ((kb) contents.a(1)).a_4();
                bundle = (Bundle) filteredContents;
            }
        } else {
            bundle = (Bundle) filteredContents;
        }
        return new Record2((Bundle2) contents.a(0), bundle);
    }
}
