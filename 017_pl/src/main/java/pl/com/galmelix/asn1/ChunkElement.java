package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.d.c.l;

public class ChunkElement implements Envelope2 {
    private static final ic tag = dc.e;
    private static final ChunkTemplate template = new ChunkTemplate();
    private l payload = null;

    public ChunkElement(l payload) {
        this.payload = payload;
    }

    @Override
    public ic a_3() {
        return ic.a(1L);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        this.payload.a(out);
    }

    @Override
    public void a(OutputStream out) throws IOException {
        this.payload.a(out);
    }

    public l getPayload() {
        return this.payload;
    }

    public static ChunkTemplate getTemplate() {
        return template;
    }

    static ic getStaticTag() {
        return tag;
    }
}
