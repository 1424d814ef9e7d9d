package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.sb;

public class ExtensionTemplate implements h {
    private ac registry = new ac();

    public ExtensionTemplate() {
        this.registry.a(new sb());
    }

    @Override
    public boolean a(ic tag) {
        return NullItem.getStaticTag().equals(tag);
    }

    @Override
    public j a(InputStream in) throws InvalidBERException, IOException {
        return a(NullItem.getStaticTag(), in);
    }

    @Override
    public j a(ic tag, InputStream in) throws InvalidBERException, IOException {
        return new NullItem();
    }
}
