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
import org.mozilla.jss.asn1.wb;

public class HeaderTemplate implements h {
    private ac registry = new ac();

    public HeaderTemplate() {
        this.registry.a(new wb());
    }

    @Override
    public boolean a(ic tag) {
        return HeaderElement.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream ins) throws InvalidBERException, IOException {
        return a(HeaderElement.getStaticTag(), ins);
    }

    @Override
    public j a(ic tag, InputStream ins) throws InvalidBERException, IOException {
        return new HeaderElement((vb) ((dc) this.registry.a(tag, ins)).a(0));
    }
}
