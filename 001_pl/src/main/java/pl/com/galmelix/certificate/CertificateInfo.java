/*
 * Holds a certificate-style record (a header, a choice value, a time, an optional issuer time and
 * an optional extension list) and writes it as an ASN.1 SEQUENCE in the element order
 * CertificateInfoCodec reads. The extension list is searched by object identifier through find and
 * contains, which scan it in order. Several methods read the shared ReportDecoder mode, which
 * CertificateInfoCodec sets after a decode; encode writes the same fields whether it is set or
 * not.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class CertificateInfo
implements org.mozilla.jss.asn1.ASN1Value {
    private ProtocolMessage header = null;
    /**
     * Decoded from the choice at element 1 into one of the types CertificateInfoCodec picks by tag
     * number, or null for any other tag.
     */
    private Primitive value = null;
    private GeneralizedTime serial = null;
    private GeneralizedTime issuer = null;
    /**
     * Stays null until setList is called; hasItems and find read it without a null check, so it
     * must be set first.
     */
    private SEQUENCE extensions;
    private static final Tag tag = SEQUENCE.TAG;
    /**
     * A single codec instance shared by every caller of getDecoder.
     */
    private static final CertificateInfoCodec decoder = new CertificateInfoCodec();

    /**
     * Requires extensions to have been set through setList or a decode.
     */
    public boolean hasItems() {
        int count = this.extensions.size();
        boolean modeSet = ReportDecoder.getMode() != null;
        // True when the list is non-empty.
        return count > 0;
    }

    public SEQUENCE getList() {
        return this.extensions;
    }

    public boolean contains(OBJECT_IDENTIFIER oid) {
        return this.find(oid) != null;
    }

    /**
     * Scans from index 0 and returns the first extension whose extnId equals oid, so with
     * duplicate ids the earliest wins; with three entries and no match, i reaches 3 and the scan
     * returns null.
     */
    public org.mozilla.jss.pkix.cert.Extension find(OBJECT_IDENTIFIER oid) {
        int count = this.extensions.size();
        boolean modeSet = ReportDecoder.getMode() != null;
        // the bound is checked before every read
        boolean checkBound = true;
        int i = 0;
        while (true) {
            if (checkBound && i >= count) {
                return null;
            }
            // An empty list returns before any read.
            org.mozilla.jss.pkix.cert.Extension extension = (org.mozilla.jss.pkix.cert.Extension)this.extensions.elementAt(i);
            // oid must be non-null, since equals is called on it.
            if (oid.equals(extension.getExtnId())) {
                return extension;
            }
            ++i;
            checkBound = true;
        }
    }

    public void setList(SEQUENCE extensions) {
        this.extensions = extensions;
    }

    /**
     * The extension list is not a constructor argument; it is added afterwards with setList, as
     * the codec does.
     */
    public CertificateInfo(ProtocolMessage cert, Primitive pri, GeneralizedTime serial, GeneralizedTime iss) {
        this.header = cert;
        this.value = pri;
        this.serial = serial;
        this.issuer = iss;
    }

    public ProtocolMessage getCert() {
        return this.header;
    }

    @Override
    public Tag getTag() {
        return null;
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        // Elements go in codec order: header, value, serial, then issuer under explicit [0] and
        // extensions under explicit [1], each skipped when null so the optional template slots
        // decode as absent.
        SEQUENCE sequence = new SEQUENCE();
        boolean modeSet = ReportDecoder.getMode() != null;
        sequence.addElement(this.header);
        sequence.addElement(this.value);
        sequence.addElement(this.serial);
        if (modeSet) {
            if (this.issuer != null) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), this.issuer));
            }
            if (this.extensions != null) {
                sequence.addElement(new EXPLICIT(Tag.get(1L), this.extensions));
            }
        } else {
            if (this.issuer != null) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), this.issuer));
            }
            if (this.extensions != null) {
                sequence.addElement(new EXPLICIT(Tag.get(1L), this.extensions));
            }
        }
        // A null tag writes the sequence once with its own tag.
        if (tag == null) {
            sequence.encode(outputStream);
            return;
        }
        // A non-null tag replaces the SEQUENCE tag on the outer element.
        sequence.encode(tag, outputStream);
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        // Passing null makes the other overload write with SEQUENCE's own tag.
        this.encode(null, outputStream);
    }

    public Primitive getValue() {
        return this.value;
    }

    public GeneralizedTime getSerial() {
        return this.serial;
    }

    public GeneralizedTime getIssuer() {
        return this.issuer;
    }

    public int size() {
        return 0;
    }

    public org.mozilla.jss.pkix.cert.Extension getEntry(int index) {
        return null;
    }

    /**
     * Returns the shared instance rather than a new codec per call.
     */
    public static CertificateInfoCodec getDecoder() {
        return decoder;
    }

    static Tag tag() {
        return tag;
    }
}
