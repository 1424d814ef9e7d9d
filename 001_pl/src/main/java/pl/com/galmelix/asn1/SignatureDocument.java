package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.e;

import pl.com.galmelix.xml.Node;

/**
 * Encoded as a sequence of version, issuer, validity, number and extensions, followed by optional
 * fields in a fixed order.
 */
public class SignatureDocument implements org.mozilla.jss.asn1.j {

    static final org.mozilla.jss.asn1.af SEQUENCE_TAG = org.mozilla.jss.asn1.aa.d;

    private org.mozilla.jss.asn1.ar version;

    private org.mozilla.jss.asn1.R issuer;

    private KeyValuePair validity;

    private org.mozilla.jss.asn1.ar number;

    private org.mozilla.jss.asn1.aj extensions;

    private RecordSet trailer;

    private org.mozilla.jss.asn1.n critical;

    private org.mozilla.jss.asn1.ar pathLength;

    private e payload;

    private org.mozilla.jss.asn1.aa entries;

    public SignatureDocument(org.mozilla.jss.asn1.R issuer, KeyValuePair validity,
            org.mozilla.jss.asn1.ar number, org.mozilla.jss.asn1.aj extensions) {
        // The version starts at 1 unless setVersion replaces it.
        this.version = new org.mozilla.jss.asn1.ar(1L);
        this.issuer = issuer;
        this.validity = validity;
        this.number = number;
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.ar getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.ar version) {
        // setVersion, setCritical and setEntries reject null with NullPointerException. The other
        // setters accept null.
        checkNotNull(version);
        this.version = version;
    }

    public void setIssuer(org.mozilla.jss.asn1.R issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.R getIssuer() {
        return issuer;
    }

    public KeyValuePair getValidity() {
        return validity;
    }

    public void setValidity(KeyValuePair validity) {
        this.validity = validity;
    }

    public org.mozilla.jss.asn1.ar getNumber() {
        return number;
    }

    public void setNumber(org.mozilla.jss.asn1.ar number) {
        this.number = number;
    }

    public org.mozilla.jss.asn1.aj getExtensions() {
        return extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.aj extensions) {
        this.extensions = extensions;
    }

    public RecordSet getTrailer() {
        return trailer;
    }

    public void setTrailer(RecordSet trailer) {
        this.trailer = trailer;
    }

    public org.mozilla.jss.asn1.n getCritical() {
        return critical;
    }

    public void setCritical(org.mozilla.jss.asn1.n critical) {
        checkNotNull(critical);
        this.critical = critical;
    }

    public org.mozilla.jss.asn1.ar getPathLength() {
        return pathLength;
    }

    public void setPathLength(org.mozilla.jss.asn1.ar pathLength) {
        this.pathLength = pathLength;
    }

    public boolean hasPathLength() {
        return pathLength != null;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    public void setPayload(e payload) {
        this.payload = payload;
    }

    public e getPayload() {
        return payload;
    }

    public boolean hasOddEntryCount() {
        Node[] nodes = Strings.nodes();
        // Throws NullPointerException if setEntries was never called, because entries starts out
        // null.
        int count = entries.a_4();
        if (nodes != null) {
            return (count & 1) != 0;
        }
        // With nodes null, this is true whenever at least one entry exists.
        return count > 0;
    }

    public org.mozilla.jss.asn1.aa getEntries() {
        return entries;
    }

    public boolean hasEntry(org.mozilla.jss.asn1.R identifier) {
        return findEntry(identifier) != null;
    }

    /**
     * Searches linearly, comparing identifier with each entry's a_4(), and returns the first match
     * or null. Identifier must be non-null.
     */
    public org.mozilla.jss.d.a.f findEntry(org.mozilla.jss.asn1.R identifier) {
        int n = entries.a_4();
        Node[] nodes = Strings.nodes();
        // with nodes set, the first entry is read before the bounds check
        for (int i = 0; i < n || (nodes != null && i == 0); i++) {
            org.mozilla.jss.d.a.f entry = (org.mozilla.jss.d.a.f) entries.a(i);
            if (identifier.equals(entry.a_4())) {
                return entry;
            }
        }
        return null;
    }

    public void setEntries(org.mozilla.jss.asn1.aa entries) {
        checkNotNull(entries);
        this.entries = entries;
    }

    public void addEntry(org.mozilla.jss.d.a.f entry) {
        // setEntries must be called first, because entries starts out null.
        entries.a(entry);
    }

    @Override
    public org.mozilla.jss.asn1.af a_3() {
        return SEQUENCE_TAG;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(SEQUENCE_TAG, ostream);
    }

    @Override
    public void a(org.mozilla.jss.asn1.af tag, OutputStream ostream) throws IOException {
        org.mozilla.jss.asn1.aa sequence = new org.mozilla.jss.asn1.aa();
        Node[] nodes = Strings.nodes();

        // The five mandatory fields are always added, in this order.
        sequence.a(version);
        sequence.a(issuer);
        sequence.a(validity);
        sequence.a(number);
        sequence.a(this.extensions);
        if (nodes == null) {
            if (trailer != null) {
                sequence.a(trailer);
            }
            // A null or false critical flag writes nothing. A true flag is written as a new true
            // value.
            if (critical != null && critical.a_4()) {
                sequence.a(new org.mozilla.jss.asn1.n(true));
            }
            if (this.pathLength != null) {
                sequence.a(this.pathLength);
            }
            if (payload != null) {
                // The numbers 0 and 1 passed to af keep the payload and the entries apart in the
                // encoding.
                sequence.a(new org.mozilla.jss.asn1.J(new org.mozilla.jss.asn1.af(0L), payload));
            }
            // An empty entry set is left out, just like a null one.
            if (entries != null && entries.a_4() > 0) {
                sequence.a(new org.mozilla.jss.asn1.af(1L), this.entries);
            }
        }
        // when nodes is set, only the entries are written
        org.mozilla.jss.asn1.aa eseq = nodes != null ? this.entries : sequence;
        // The caller's tag applies only to the outer sequence being written.
        eseq.a(tag, ostream);
    }

    /**
     * A single shared false value, reached through getFalseValue.
     */
    private static final org.mozilla.jss.asn1.n FALSE_VALUE = new org.mozilla.jss.asn1.n(false);

    private void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static ItemDecoder getEntryDecoder() {
        return ENTRY_DECODER;
    }

    private static final ItemDecoder ENTRY_DECODER = new ItemDecoder();

    static org.mozilla.jss.asn1.n getFalseValue() {
        return FALSE_VALUE;
    }
}
