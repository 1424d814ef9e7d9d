package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.b;

public class Bundle implements j {
    private static final ic DEFAULT_TAG = dc.e;
    private static final BundleDecoder DECODER = new BundleDecoder();

    private dc attributes;
    private b issuer;
    private k serial;
    private dc encoder = new dc();

    public b getIssuer() {
        return issuer;
    }

    public k getSerial() {
        return serial;
    }

    public int getAttributeCount() {
        return (attributes == null) ? 0 : attributes.a_4();
    }

    public a getAttribute(int index) {
        if (attributes != null) {
            return (a) attributes.a(index);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public Bundle(b issuer, k serial, dc attributes) {
        this.issuer = issuer;
        encoder.a(issuer);

        this.serial = serial;
        encoder.a(serial);

        this.attributes = attributes;
        encoder.a(attributes);
    }

    @Override
    public ic a_3() {
        return DEFAULT_TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(DEFAULT_TAG, ostream);
    }

    @Override
    public void a(ic tag, OutputStream ostream) throws IOException {
        encoder.a(tag, ostream);
    }

    public static BundleDecoder getDecoder() {
        return DECODER;
    }

    static ic getTag() {
        return DEFAULT_TAG;
    }
}
