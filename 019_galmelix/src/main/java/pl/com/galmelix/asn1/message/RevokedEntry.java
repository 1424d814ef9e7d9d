package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.uc;

public class RevokedEntry implements j {
    static final gc TAG;
    static {
        TAG = bc.e;
    }

    private org.mozilla.jss.d.c.b name;
    private tb serial;
    private tb date;
    private uc reason;
    private static final RevokedEntryCodec codec;

    static {
        codec = new RevokedEntryCodec();
    }

    public void setName(org.mozilla.jss.d.c.b name) {
        this.name = name;
    }

    public org.mozilla.jss.d.c.b getName() {
        return this.name;
    }

    public void setSerial(tb serial) {
        this.serial = serial;
    }

    public tb getSerial() {
        return this.serial;
    }

    public void setDate(tb date) {
        this.date = date;
    }

    public tb getDate() {
        return this.date;
    }

    public void setReason(uc reason) {
        this.reason = reason;
    }

    public uc getReason() {
        return this.reason;
    }

    public RevokedEntry(org.mozilla.jss.d.c.b name, tb serial, tb date, uc reason) {
        this.name = name;
        this.serial = serial;
        this.date = date;
        this.reason = reason;
    }

    public void a(OutputStream ostream) throws IOException {
        a(TAG, ostream);
    }

    public void a(gc implicitTag, OutputStream ostream) throws IOException {
        bc seq = new bc();
        seq.a(this.name);
        seq.a(this.serial);
        seq.a(this.date);
        seq.a(this.reason);
        seq.a(implicitTag, ostream);
    }

    public gc a() {
        return TAG;
    }

    public static RevokedEntryCodec getCodec() {
        return codec;
    }
}
