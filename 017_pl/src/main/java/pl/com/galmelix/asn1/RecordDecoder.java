package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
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
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.qc;
import org.mozilla.jss.asn1.zb;

public class RecordDecoder implements h {

    private ac decoder = new ac();

    public RecordDecoder() {
        decoder.a(new CredentialsDecoder());
        decoder.a(new f());
        decoder.a(new qc());
        decoder.b(new lb(new ic(0L), new qc()));
        decoder.b(new lb(new ic(1L), new zb(new org.mozilla.jss.d.a.i())));
    }

    @Override
    public boolean a(ic tag) {
        return Record.getTag().equals(tag);
    }

    @Override
    public j a(InputStream istream) throws InvalidBERException, IOException {
        return a(Record.getTag(), istream);
    }

    @Override
    public j a(ic tag, InputStream istream) throws InvalidBERException, IOException {
        dc d = (dc) decoder.a(tag, istream);
        Credentials cc = (Credentials) d.a(0);
        Item item = null;

        // The tag number of the second element selects the item type
        e content = (e) d.a(1);
        if (content.a_3().a() == 0) {
            item = (NullItem) NullItem.getDecoder().a(content.a_3(), new ByteArrayInputStream(content.a_4()));
        } else if (content.a_3().a() == 1) {
            item = (Footer) Footer.getEncoder().a(content.a_3(), new ByteArrayInputStream(content.a_4()));
        } else if (content.a_3().a() == 2) {
            item = (TrailerElement) TrailerElement.getTemplate().a(content.a_3(), new ByteArrayInputStream(content.a_4()));
        }

        nc name = (nc) d.a(2);
        nc value = null;
        if (d.a(3) != null) {
            value = (nc) ((kb) d.a(3)).a_4();
        }

        Record record = new Record(cc, item, name, value);

        if (d.a(4) != null) {
            record.setAttributes((dc) ((kb) d.a(4)).a_4());
        }
        return record;
    }
}
