package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.vb;

public class HeaderElement implements Envelope2 {
    private static final ic tag = dc.e;
    private static final HeaderTemplate template = new HeaderTemplate();
    private vb payload = null;

    public HeaderElement(vb payload) {
        this.payload = payload;
    }

    @Override
    public ic a_3() {
        return ic.a(2L);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        this.payload.a(out);
    }

    @Override
    public void a(OutputStream out) throws IOException {
        this.payload.a(out);
    }

    public vb getPayload() {
        return this.payload;
    }

    public static HeaderTemplate getTemplate() {
        return template;
    }

    static ic getStaticTag() {
        return tag;
    }
}
