package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;

public class ExtendedEntry implements j {
    static final gc TAG;
    private Message crl;
    private DecodeState extension;
    private static final ExtendedEntryCodec codec;
    static {
        TAG = bc.e;
        codec = new ExtendedEntryCodec();
    }

    public void setCrl(Message crl) {
        this.crl = crl;
    }

    public Message getCrl() {
        return this.crl;
    }

    public void setExtension(DecodeState extension) {
        this.extension = extension;
    }

    public DecodeState getExtension() {
        return this.extension;
    }

    public ExtendedEntry(Message crl) {
        this.crl = crl;
    }

    public void a(OutputStream ostream) throws IOException {
        a(TAG, ostream);
    }

    public void a(gc implicitTag, OutputStream ostream) throws IOException {
        bc seq = new bc();
        seq.a(this.crl);
        int x = DecodeState.flag;
        if (x == 0) {
            if (this.extension != null) {
                seq.a(new ib(new gc(0), this.extension));
            }
            seq.a(implicitTag, ostream);
        }
    }

    public gc a() {
        return TAG;
    }

    public static ExtendedEntryCodec getCodec() {
        return codec;
    }
}
