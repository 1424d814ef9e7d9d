package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.lb;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.asn1.zb;
import org.mozilla.jss.d.a.i;

public class BundleTemplate implements h {
    private ac registry = new ac();

    public BundleTemplate() {
        this.registry.a(new lb(new ic(0L), new pb()), new kb(new ic(0L), new yc(0L)));
        this.registry.b(new lb(new ic(1L), new f()));
        this.registry.a(new zb(new SignedResponseDecoder()));
        this.registry.b(new lb(new ic(2L), new zb(new i())));
    }

    @Override
    public boolean a(ic tag) {
        return Bundle2.tag.equals(tag);
    }

    @Override
    public j a(InputStream in) throws InvalidBERException, IOException {
        return a(Bundle2.tag, in);
    }

    @Override
    public j a(ic tag, InputStream in) throws InvalidBERException, IOException {
        int mode = Credentials.mode;
        dc contents = (dc) this.registry.a(tag, in);
        yc version = Bundle2.getDefaultVersion();
        kb filteredContents = (kb) contents.a(0);
        j value = filteredContents;
        if (mode == 0) {
            if (filteredContents != null) {
                value = filteredContents.a_4();
                version = (yc) value;
            }
        } else {
            version = (yc) value;
        }
        e identifier = null;
        filteredContents = (kb) contents.a(1);
        value = filteredContents;
        if (mode == 0) {
            if (filteredContents != null) {
                value = filteredContents.a_4();
                identifier = (e) value;
            }
        } else {
            identifier = (e) value;
        }
        filteredContents = (kb) contents.a(3);
        value = filteredContents;
        dc dcVar;
        if (mode == 0 && filteredContents == null) {
            dcVar = null;
        } else {
            if (mode == 0) {
                value = filteredContents.a_4();
            }
            dcVar = (dc) value;
            if (mode != 0) {
                dcVar = null;
            }
        }
        return new Bundle2(version, identifier, (dc) contents.a(2), dcVar);
    }
}
