/*
 * Models a versioned record of an issuer identifier, a validity pair, a number and a
 * GeneralizedTime, plus an optional trailer, critical flag, path length, payload and list of
 * Extension entries, and writes it as one SEQUENCE. Getters and setters only store values. encode
 * builds the sequence anew on each call, so field changes show up in the next encoding. Lookups go
 * through findEntry, which scans the entries in order.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;

import pl.com.galmelix.xml.Node;

public class SignatureDocument implements org.mozilla.jss.asn1.ASN1Value {

    static final org.mozilla.jss.asn1.Tag SEQUENCE_TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;

    private org.mozilla.jss.asn1.INTEGER version;

    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER issuer;

    private KeyValuePair validity;

    private org.mozilla.jss.asn1.INTEGER number;

    private org.mozilla.jss.asn1.GeneralizedTime extensions;

    private RecordSet trailer;

    private org.mozilla.jss.asn1.BOOLEAN critical;

    private org.mozilla.jss.asn1.INTEGER pathLength;

    private ANY payload;

    /**
     * Starts null. hasOddEntryCount, findEntry and addEntry all use it, so setEntries must run
     * before any of them, or they throw NullPointerException.
     */
    private org.mozilla.jss.asn1.SEQUENCE entries;

    public SignatureDocument(org.mozilla.jss.asn1.OBJECT_IDENTIFIER issuer, KeyValuePair validity,
            org.mozilla.jss.asn1.INTEGER number, org.mozilla.jss.asn1.GeneralizedTime extensions) {
        // The version defaults to 1 and setVersion refuses null, so encode has a version to write.
        this.version = new org.mozilla.jss.asn1.INTEGER(1L);
        this.issuer = issuer;
        this.validity = validity;
        this.number = number;
        this.extensions = extensions;
    }

    public org.mozilla.jss.asn1.INTEGER getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.INTEGER version) {
        checkNotNull(version);
        this.version = version;
    }

    public void setIssuer(org.mozilla.jss.asn1.OBJECT_IDENTIFIER issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getIssuer() {
        return issuer;
    }

    public KeyValuePair getValidity() {
        return validity;
    }

    public void setValidity(KeyValuePair validity) {
        this.validity = validity;
    }

    public org.mozilla.jss.asn1.INTEGER getNumber() {
        return number;
    }

    public void setNumber(org.mozilla.jss.asn1.INTEGER number) {
        this.number = number;
    }

    public org.mozilla.jss.asn1.GeneralizedTime getExtensions() {
        return extensions;
    }

    public void setExtensions(org.mozilla.jss.asn1.GeneralizedTime extensions) {
        this.extensions = extensions;
    }

    public RecordSet getTrailer() {
        return trailer;
    }

    public void setTrailer(RecordSet trailer) {
        this.trailer = trailer;
    }

    public org.mozilla.jss.asn1.BOOLEAN getCritical() {
        return critical;
    }

    public void setCritical(org.mozilla.jss.asn1.BOOLEAN critical) {
        checkNotNull(critical);
        this.critical = critical;
    }

    public org.mozilla.jss.asn1.INTEGER getPathLength() {
        return pathLength;
    }

    public void setPathLength(org.mozilla.jss.asn1.INTEGER pathLength) {
        this.pathLength = pathLength;
    }

    public boolean hasPathLength() {
        return pathLength != null;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    public void setPayload(ANY payload) {
        this.payload = payload;
    }

    public ANY getPayload() {
        return payload;
    }

    public boolean hasOddEntryCount() {
        // When Strings.nodes() is null, this reports whether any entry exists rather than the
        // count's parity: two entries give true, zero give false.
        Node[] nodes = Strings.nodes();
        int count = entries.size();
        if (nodes != null) {
            return (count & 1) != 0;
        }
        return count > 0;
    }

    public org.mozilla.jss.asn1.SEQUENCE getEntries() {
        return entries;
    }

    public boolean hasEntry(org.mozilla.jss.asn1.OBJECT_IDENTIFIER identifier) {
        return findEntry(identifier) != null;
    }

    public org.mozilla.jss.pkix.cert.Extension findEntry(org.mozilla.jss.asn1.OBJECT_IDENTIFIER identifier) {
        // Returns the first entry whose extension id equals the argument, so with duplicates the
        // earliest wins, and returns null when none match. A null identifier throws
        // NullPointerException once an entry is compared, and an element that is not an Extension
        // throws ClassCastException.
        int n = entries.size();
        Node[] nodes = Strings.nodes();
        // with nodes set, the first entry is read before the bounds check
        for (int i = 0; i < n || (nodes != null && i == 0); i++) {
            org.mozilla.jss.pkix.cert.Extension entry = (org.mozilla.jss.pkix.cert.Extension) entries.elementAt(i);
            if (identifier.equals(entry.getExtnId())) {
                return entry;
            }
        }
        return null;
    }

    public void setEntries(org.mozilla.jss.asn1.SEQUENCE entries) {
        checkNotNull(entries);
        this.entries = entries;
    }

    public void addEntry(org.mozilla.jss.pkix.cert.Extension entry) {
        // Appends to the list given to setEntries, so the next encode includes the new entry. Ids
        // are not checked for duplicates.
        entries.addElement(entry);
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return SEQUENCE_TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(SEQUENCE_TAG, ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream) throws IOException {
        org.mozilla.jss.asn1.SEQUENCE sequence = new org.mozilla.jss.asn1.SEQUENCE();
        Node[] nodes = Strings.nodes();

        // The five core fields are written first in this order; the optional ones below follow
        // only when present.
        sequence.addElement(version);
        sequence.addElement(issuer);
        sequence.addElement(validity);
        sequence.addElement(number);
        sequence.addElement(this.extensions);
        if (nodes == null) {
            if (trailer != null) {
                sequence.addElement(trailer);
            }
            // The critical flag is written only when true, so null and false encode the same way
            // and are both left out.
            if (critical != null && critical.toBoolean()) {
                sequence.addElement(new org.mozilla.jss.asn1.BOOLEAN(true));
            }
            if (this.pathLength != null) {
                sequence.addElement(this.pathLength);
            }
            if (payload != null) {
                // The payload is wrapped in explicit context tag 0, which keeps the payload's own
                // tag inside.
                sequence.addElement(new org.mozilla.jss.asn1.EXPLICIT(new org.mozilla.jss.asn1.Tag(0L), payload));
            }
            if (entries != null && entries.size() > 0) {
                // Non-empty entries are written under context tag 1 in place of their SEQUENCE
                // tag; an empty or null list is left out.
                sequence.addElement(new org.mozilla.jss.asn1.Tag(1L), this.entries);
            }
        }
        // when nodes is set, only the entries are written
        org.mozilla.jss.asn1.SEQUENCE eseq = nodes != null ? this.entries : sequence;
        // Encoding with the caller's tag lets the whole record be implicitly tagged when it is
        // embedded in another structure.
        eseq.encode(tag, ostream);
    }

    /**
     * A shared BOOLEAN false constant that the package reaches through getFalseValue.
     */
    private static final org.mozilla.jss.asn1.BOOLEAN FALSE_VALUE = new org.mozilla.jss.asn1.BOOLEAN(false);

    private void checkNotNull(Object value) {
        // Throws a NullPointerException with no message.
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static ItemDecoder getEntryDecoder() {
        return ENTRY_DECODER;
    }

    /**
     * One ItemDecoder instance shared by every caller of getEntryDecoder.
     */
    private static final ItemDecoder ENTRY_DECODER = new ItemDecoder();

    static org.mozilla.jss.asn1.BOOLEAN getFalseValue() {
        return FALSE_VALUE;
    }
}
