/*
 * Holds one record and writes it as a DER SEQUENCE. The record has a version, a subject pair, an
 * optional issuer OID and serial number, a critical flag and a list of extensions. Setters fill
 * the fields, and findEntry and hasEntry scan the extension list by OID. encode always writes
 * version and subject, and adds the other parts only when present or, for the flag, when true.
 * RecordDecoder reads this layout back by position, so the element order in encode must match its
 * template.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.asn1.KeyValuePair;

public class EntryRecord implements org.mozilla.jss.asn1.ASN1Value {
    static final org.mozilla.jss.asn1.Tag TAG = org.mozilla.jss.asn1.SEQUENCE.TAG;
    
    public static org.mozilla.jss.asn1.INTEGER getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    public org.mozilla.jss.asn1.BOOLEAN getCritical() {
        return critical;
    }

    public void setCritical(org.mozilla.jss.asn1.BOOLEAN critical) {
        this.critical = critical;
    }

    public KeyValuePair getSubject() {
        return subject;
    }

    public void setSubject(KeyValuePair subject) {
        this.subject = subject;
    }

    public org.mozilla.jss.asn1.INTEGER getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.INTEGER sirialNumber) {
        this.serialNumber = sirialNumber;
    }

    public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getIssuer() {
        return issuer;
    }

    public void setIssuer(org.mozilla.jss.asn1.OBJECT_IDENTIFIER issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.INTEGER getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.INTEGER version) {
        this.version = version;
    }



    public org.mozilla.jss.asn1.SEQUENCE getEntries() {
        return entries;
    }

    /**
     * True when findEntry locates at least one extension with this OID.
     */
    public boolean hasEntry(org.mozilla.jss.asn1.OBJECT_IDENTIFIER oid) {
        return findEntry(oid) != null;
    }
    
    /**
     * Scans in list order and returns the first extension whose ID equals oid, so with duplicate
     * IDs the later ones are never returned. oid must be non-null because equals is called on it,
     * and every element must be an Extension or the cast fails.
     */
    public org.mozilla.jss.pkix.cert.Extension findEntry(org.mozilla.jss.asn1.OBJECT_IDENTIFIER oid) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            org.mozilla.jss.pkix.cert.Extension entry =
                (org.mozilla.jss.pkix.cert.Extension) entries.elementAt(i);
            if (oid.equals(entry.getExtnId())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Null is refused so that entries stays non-null for findEntry, addEntry and encode, which
     * call methods on it without checking.
     */
    public void setEntries(org.mozilla.jss.asn1.SEQUENCE entries) {
        checkNotNull(entries);
        this.entries = entries;
    }
    
    /**
     * Appends without checking for an existing extension with the same OID.
     */
    public void addEntry(org.mozilla.jss.pkix.cert.Extension entry) {
        entries.addElement(entry);
    }

    /**
     * Starts with critical false and an empty entry list, both of which encode leaves out, and
     * with the default version from the field initializer.
     */
    public EntryRecord(KeyValuePair subject) {
        setSubject(subject);
        this.critical = new org.mozilla.jss.asn1.BOOLEAN(false);
        this.entries = new org.mozilla.jss.asn1.SEQUENCE();
    }
    
    private void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
    
 
    @Override
    public void encode(java.io.OutputStream ostream) throws java.io.IOException {
        encode(TAG, ostream);
    }


    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, java.io.OutputStream ostream) throws java.io.IOException {
        org.mozilla.jss.asn1.SEQUENCE seq = new org.mozilla.jss.asn1.SEQUENCE();

        // Version and subject are always written first, as the elements 0 and 1 the decoder
        // expects.
        seq.addElement(this.version);
        seq.addElement(this.subject);
            
        // An absent issuer or serial number is skipped, and the decoder tells them apart by their
        // OBJECT IDENTIFIER and INTEGER tags. For example, version 1, a subject and serial 5
        // encode as a three-element SEQUENCE.
        if (this.issuer != null) {
            seq.addElement(this.issuer);
        }
         
        if (this.serialNumber != null) {
             seq.addElement(this.serialNumber);
        }
          
        // the critical flag is only written when set
        if (this.critical.toBoolean()) {
            seq.addElement(new org.mozilla.jss.asn1.BOOLEAN(true));
        }
         
        // An empty list is left out, and a non-empty one is written under context tag [0],
        // matching the optional [0] element in the decoder template.
        if (this.entries.size() > 0) {
            seq.addElement(new org.mozilla.jss.asn1.Tag(0L),
                    this.entries);
        }
         
        // The given tag replaces the universal SEQUENCE tag, so a caller can embed the record
        // under an implicit tag.
        seq.encode(tag, ostream);
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        return TAG;
    }

    public static RecordDecoder getDecoder() { return decoder;}

    static org.mozilla.jss.asn1.INTEGER defaultVersion() {
        return DEFAULT_VERSION;
    }

    private static final org.mozilla.jss.asn1.INTEGER DEFAULT_VERSION = new org.mozilla.jss.asn1.INTEGER(1L);
    // after DEFAULT_VERSION: the decoder's template takes it as the version's default
    private static final RecordDecoder decoder = new RecordDecoder();
    private org.mozilla.jss.asn1.INTEGER version = DEFAULT_VERSION;
    private KeyValuePair subject;
    private org.mozilla.jss.asn1.OBJECT_IDENTIFIER issuer;
    private org.mozilla.jss.asn1.INTEGER serialNumber;
    /**
     * encode calls toBoolean on this flag, so it must not be set to null.
     */
    private org.mozilla.jss.asn1.BOOLEAN critical;
    private org.mozilla.jss.asn1.SEQUENCE entries;

}
