package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.vc;

public class ExtendedList implements j {
    static final gc TAG;
    private vc list;
    private Extra extra;
    private static final ExtendedListCodec codec;

    static {
        TAG = bc.e;
        codec = new ExtendedListCodec();
    }

    public void setList(vc list) {
        this.list = list;
    }

    public vc getList() {
        return this.list;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public Extra getExtra() {
        return this.extra;
    }

    public ExtendedList(vc list) {
        this.list = list;
        this.extra = null;
    }

    public void a(OutputStream ostream) throws IOException {
        a(TAG, ostream);
    }

    public void a(gc implicitTag, OutputStream ostream) throws IOException {
        bc seq = new bc();
        seq.a(this.list);
        int x = DecodeState.flag;
        if (x == 0) {
            if (this.extra != null) {
                seq.a(new ib(new gc(0), this.extra));
            }
            seq.a(implicitTag, ostream);
        }
    }

    public gc a() {
        return TAG;
    }

    public static ExtendedListCodec getCodec() {
        return codec;
    }
}
