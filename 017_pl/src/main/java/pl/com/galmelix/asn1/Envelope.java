package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.kb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.b;

public class Envelope implements Labeled {
    private static final ic DEFAULT_TAG = dc.e;
    private static final EnvelopeDecoder DECODER = new EnvelopeDecoder();

    private Document2 header = null;
    private b issuer = null;
    private k serial = null;
    private a[] attributes = null;

    private byte[] encoded = null;

    public Envelope(Document2 header, b issuer, k serial, a[] attributes) {
        this.header = header;
        this.issuer = issuer;
        this.serial = serial;
        this.attributes = attributes;
    }

    public Envelope(vb dump) throws InvalidBERException, IOException {
        this(dump.a_4());
    }

    public Envelope(byte[] dump) throws InvalidBERException, IOException {
        this.encoded = dump;
        Envelope object = (Envelope) getDecoder().a(new ByteArrayInputStream(dump));
        header = object.getHeader();
        issuer = object.getIssuer();
        serial = object.getSerial();
        attributes = object.getAttributes2();
    }

    @Override
    public ic a_3() {
        return DEFAULT_TAG;
    }

    @Override
    public void a(ic tag, OutputStream ostream) throws IOException {
        if (encoded != null) {
            ostream.write(encoded);
            return;
        }

        dc encoder = new dc();
        encoder.a(header);
        encoder.a(issuer);
        encoder.a(serial);
        if (attributes != null) {
            dc attr = new dc();
            for (a attribute : attributes) {
                attr.a(attribute);
            }
            kb anode = new kb(new ic(0L), attr);
            encoder.a(anode);
        }
        encoder.a(tag, ostream);
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(DEFAULT_TAG, ostream);
    }

    @Override
    public vb getAttributes() {
        return null;
    }

    public Document2 getHeader() {
        return header;
    }

    public b getIssuer() {
        return issuer;
    }

    public k getSerial() {
        return serial;
    }

    public int getAttributeCount() {
        return (attributes == null) ? 0 : attributes.length;
    }

    public a[] getAttributes2() {
        return attributes;
    }

    public a getAttribute(int index) {
        return (attributes == null) ? null : attributes[index];
    }

    public static EnvelopeDecoder getDecoder() {
        return DECODER;
    }

    static ic getTag() {
        return DEFAULT_TAG;
    }
};
