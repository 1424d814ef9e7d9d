package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.d.a.f;

public class Record implements j {
    private static final ic DEFAULT_TAG = dc.e;
    private static final RecordDecoder DECODER = new RecordDecoder();

    private Credentials certificate = null;
    private Item key = null;
    private nc name = null;
    private nc value = null;
    private dc attributes;

    public boolean hasAttributes() {
        return (attributes != null && attributes.a_4() > 0);
    }


    public dc getAttributes() {
        return attributes;
    }


    public boolean hasAttribute(tb oid) {
        return (findAttribute(oid) != null);
    }


    public f findAttribute(tb oid) {
        if (attributes == null) {
            return null;
        }

        for (int i = 0; i < attributes.a_4(); i++) {
            f current = (f) attributes.a(i);
            if (oid.equals(current.a_4())) {
                return current;
            }
        }
        return null;
    }


    public void setAttributes(dc attributes) {
        this.attributes = attributes;
    }


    public Record(Credentials certificate, Item key, nc name, nc value) {
        this.certificate = certificate;
        this.key = key;
        this.name = name;
        this.value = value;
    }

    public Credentials getCertificate() {
        return certificate;
    }

    public int getCount() {
        return 0;
    }

    public f getAttribute(int index) {
        return null;
    }

    @Override
    public ic a_3() {
        return null;
    }

    @Override
    public void a(ic tag, OutputStream ostream) throws IOException {
        dc encoder = new dc();
        encoder.a(certificate);
        encoder.a(key);
        encoder.a(name);
        if (value != null) {
            kb v = new kb(ic.a(0L), value);
            encoder.a(v);
        }

        if (tag != null) {
            encoder.a(tag, ostream);
        } else {
            encoder.a(ostream);
        }
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(null, ostream);
    }

    public Item getKey() {
        return key;
    }

    public nc getName() {
        return name;
    }

    public nc getValue() {
        return value;
    }

    public static RecordDecoder getDecoder() {
        return DECODER;
    }

    static ic getTag() {
        return DEFAULT_TAG;
    }
}
