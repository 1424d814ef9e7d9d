package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;

public class Record2 implements j {
    private static final ic tag = dc.e;
    private static final RecordTemplate template = new RecordTemplate();
    private Bundle2 bundle;
    private dc contents = new dc();
    private Bundle summary;

    public Bundle2 getBundle() {
        return this.bundle;
    }

    public Bundle getSummary() {
        return this.summary;
    }

    public Record2(Bundle2 bundle2, Bundle summary) {
        this.bundle = bundle2;
        this.contents.a(bundle2);
        if (Credentials.mode == 0) {
            this.summary = summary;
            if (summary == null) {
                return;
            }
        }
        this.contents.a(summary);
    }

    @Override
    public ic a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    @Override
    public void a(ic tag, OutputStream out) throws IOException {
        this.contents.a(tag, out);
    }

    public static RecordTemplate getTemplate() {
        return template;
    }

    static ic getStaticTag() {
        return tag;
    }
}
