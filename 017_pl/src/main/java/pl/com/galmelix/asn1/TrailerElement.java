package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.rb;

public class TrailerElement implements Item {
    private static final ic tag = dc.e;
    private static final TrailerTemplate template = new TrailerTemplate();

    @Override
    public ic a_3() {
        return ic.a(2L);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        rb.a_4().a(a_3(), out);
    }

    @Override
    public void a(OutputStream out) throws IOException {
        a(a_3(), out);
    }

    public static TrailerTemplate getTemplate() {
        return template;
    }

    static ic getStaticTag() {
        return tag;
    }
}
