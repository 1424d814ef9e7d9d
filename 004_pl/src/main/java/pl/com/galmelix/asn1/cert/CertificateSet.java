package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.i;

public class CertificateSet implements i {
    private ContentRecord header;
    private ac items;
    private ac body = null;
    private static final ah defaultTag = ac.e;
    private static final Signature2 fallback = new Signature2();

    public ContentRecord getHeader() {
        return header;
    }

    public int size() {
        String[] print = EnvelopeDecoder.getStrings();
        if (print != null && this.items == null) {
            return 0;
        }
        return this.items.a();
    }

    public org.mozilla.jss.pkix.cert.a getItem(int index) {
        String[] print = EnvelopeDecoder.getStrings();
        if (print != null && this.items == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return (org.mozilla.jss.pkix.cert.a) this.items.a(index);
    }

    public CertificateSet(ContentRecord header, ac items) {
        String[] print = EnvelopeDecoder.getStrings();
        this.header = null;
        this.items = null;
        this.body = new ac();
        this.header = header;
        this.body.a(this.header);
        ac target = items;
        if (print != null) {
            if (items == null) {
                return;
            }
            this.items = items;
            target = this.body;
        }
        target.a(items);
    }

    public ah getTag() {
        return defaultTag;
    }

    public void encode(OutputStream s) throws IOException {
        encode(defaultTag, s);
    }

    public void encode(ah tag, OutputStream s) throws IOException {
        this.body.encode(tag, s);
    }

    public static Signature2 getFallback() {
        return fallback;
    }

    static ah getDefaultTag() {
        return defaultTag;
    }
}
