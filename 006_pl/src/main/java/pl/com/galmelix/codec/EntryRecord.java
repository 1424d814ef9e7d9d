package pl.com.galmelix.codec;

/**
 * A record holding a version, a subject, an optional issuer and serial number, a critical flag and
 * a list of entries, written as one tagged sequence.
 */
public class EntryRecord implements org.mozilla.jss.asn1.j {
    static final org.mozilla.jss.asn1.ai TAG = org.mozilla.jss.asn1.ad.d;
    
    public static org.mozilla.jss.asn1.ay getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    public org.mozilla.jss.asn1.o getCritical() {
        return critical;
    }

    public void setCritical(org.mozilla.jss.asn1.o critical) {
        this.critical = critical;
    }

    public BlockKind getSubject() {
        return subject;
    }

    public void setSubject(BlockKind subject) {
        this.subject = subject;
    }

    public org.mozilla.jss.asn1.ay getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(org.mozilla.jss.asn1.ay sirialNumber) {
        this.serialNumber = sirialNumber;
    }

    public org.mozilla.jss.asn1.T getIssuer() {
        return issuer;
    }

    public void setIssuer(org.mozilla.jss.asn1.T issuer) {
        this.issuer = issuer;
    }

    public org.mozilla.jss.asn1.ay getVersion() {
        return version;
    }

    public void setVersion(org.mozilla.jss.asn1.ay version) {
        this.version = version;
    }



    public org.mozilla.jss.asn1.ad getEntries() {
        return entries;
    }

    public boolean hasEntry(org.mozilla.jss.asn1.T oid) {
        return findEntry(oid) != null;
    }
    
    /**
     * Linear scan that returns the first entry whose a_4() equals oid, or null when none match;
     * duplicates after the first are never returned.
     */
    public org.mozilla.jss.d.a.f findEntry(org.mozilla.jss.asn1.T oid) {
        int size = entries.a_4();
        for (int i = 0; i < size; i++) {
            org.mozilla.jss.d.a.f entry =
                (org.mozilla.jss.d.a.f) entries.a(i);
            if (oid.equals(entry.a_4())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Null is rejected here so that findEntry and the encoder can call entries.a_4() without a
     * null check.
     */
    public void setEntries(org.mozilla.jss.asn1.ad entries) {
        checkNotNull(entries);
        this.entries = entries;
    }
    
    public void addEntry(org.mozilla.jss.d.a.f entry) {
        entries.a(entry);
    }

    /**
     * Critical starts false and entries start empty, so a new record encodes without either of
     * those fields.
     */
    public EntryRecord(BlockKind subject) {
        setSubject(subject);
        this.critical = new org.mozilla.jss.asn1.o(false);
        this.entries = new org.mozilla.jss.asn1.ad();
    }
    
    private void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
    
 
    @Override
    public void a(java.io.OutputStream ostream) throws java.io.IOException {
        a(TAG, ostream);
    }


    /**
     * Field order must match the template in RecordDecoder, which reads the fields back by
     * position.
     */
    @Override
    public void a(org.mozilla.jss.asn1.ai tag, java.io.OutputStream ostream) throws java.io.IOException {
        org.mozilla.jss.asn1.ad seq = new org.mozilla.jss.asn1.ad();

        // Version and subject are always written, even when version still equals the default.
        seq.a(this.version);
        seq.a(this.subject);
            
        if (this.issuer != null) {
            seq.a(this.issuer);
        }
         
        if (this.serialNumber != null) {
             seq.a(this.serialNumber);
        }
          
        // the critical flag is only written when set
        if (this.critical.a_4()) {
            seq.a(new org.mozilla.jss.asn1.o(true));
        }
         
        // An empty entry list is left out entirely instead of being written as an empty [0]
        // element.
        if (this.entries.a_4() > 0) {
            seq.a(new org.mozilla.jss.asn1.ai(0L),
                    this.entries);
        }
         
        seq.a(tag, ostream);
    }

    @Override
    public org.mozilla.jss.asn1.ai a_3() {
        return TAG;
    }

    public static RecordDecoder getDecoder() { return decoder;}
    private static final RecordDecoder decoder = new RecordDecoder();

    static org.mozilla.jss.asn1.ay defaultVersion() {
        return DEFAULT_VERSION;
    }

    /**
     * Shared instance; records left at the default all refer to this one object.
     */
    private static final org.mozilla.jss.asn1.ay DEFAULT_VERSION = new org.mozilla.jss.asn1.ay(1L);
    private org.mozilla.jss.asn1.ay version = DEFAULT_VERSION;
    private BlockKind subject;
    private org.mozilla.jss.asn1.T issuer;
    private org.mozilla.jss.asn1.ay serialNumber;
    private org.mozilla.jss.asn1.o critical;
    private org.mozilla.jss.asn1.ad entries;

}
