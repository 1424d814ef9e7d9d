package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.uc;

/**
 * Encodes version, algorithm id, header, identifier and name, then the optional extension,
 * critical flag, extra, extension value under tag 0 and entries under tag 1. ExtendedInfoDecoder
 * reads fields in this same order.
 */
public class ExtendedInfo implements org.mozilla.jss.asn1.j {
    static final org.mozilla.jss.asn1.gc tag = bc.e;
    private static final org.mozilla.jss.asn1.o falseValue = new org.mozilla.jss.asn1.o(
            false);

    private uc version;
    private org.mozilla.jss.asn1.rb algorithmId;
    private Header header;
    private uc identifier;
    private org.mozilla.jss.asn1.lc name;
    private Extension extension;
    private org.mozilla.jss.asn1.o critical;
    private uc extra;
    private org.mozilla.jss.asn1.e extensionValue;
    private bc entries;

    private static final ExtendedInfoDecoder decoder = new ExtendedInfoDecoder();

    public ExtendedInfo(org.mozilla.jss.asn1.rb algorithmId, Header header,
                        uc identifier, org.mozilla.jss.asn1.lc name) {
        // The version defaults to 1, and the decoder overwrites it with the value it reads.
        this.version = new uc(1L);
        this.algorithmId = algorithmId;
        this.header = header;
        this.identifier = identifier;
        this.name = name;
    }

    public uc getVersion() {
        return this.version;
    }

    public void setVersion(uc version) {
        checkNotNull(version);
        this.version = version;
    }

    public void setAlgorithmId(org.mozilla.jss.asn1.rb algorithmId) {
        this.algorithmId = algorithmId;
    }

    public org.mozilla.jss.asn1.rb getAlgorithmId() {
        return this.algorithmId;
    }

    public boolean hasAlgorithm(org.mozilla.jss.asn1.rb algorithmId) {
        return (findEntry(algorithmId) != null);
    }

    /**
     * Linear search through entries. entries is set only by setEntries, so this method, addEntry,
     * hasEntries and a() all throw NullPointerException until setEntries has been called.
     */
    public org.mozilla.jss.d.a.f findEntry(org.mozilla.jss.asn1.rb algorithmId) {
        boolean skip = CertificateUtils.disabled;
        int i = 0;
        int count = this.entries.a_3();

        while (true) {
            if (i < count) {
                org.mozilla.jss.d.a.f entry = (org.mozilla.jss.d.a.f) this.entries
                        .a(i);

                // With a non-empty list, a null algorithmId throws NullPointerException here.
                if (!(skip) && algorithmId.equals(entry.a_3()))
                    return entry;

                ++i;
                if (!skip)
                    continue;
            }

            return null;
        }
    }

    public void setEntries(bc entries) {
        checkNotNull(entries);

        this.entries = entries;
    }

    public void addEntry(org.mozilla.jss.d.a.f entry) {
        this.entries.a(entry);
    }

    public Header getHeader() {
        return this.header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public uc getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(uc identifier) {
        this.identifier = identifier;
    }

    public org.mozilla.jss.asn1.lc getName() {
        return this.name;
    }

    public void setName(org.mozilla.jss.asn1.lc name) {
        this.name = name;
    }

    public Extension getExtension() {
        return this.extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public org.mozilla.jss.asn1.o getCritical() {
        return this.critical;
    }

    public void setCritical(org.mozilla.jss.asn1.o critical) {
        checkNotNull(critical);

        this.critical = critical;
    }

    public uc getExtra() {
        return this.extra;
    }

    public void setExtra(uc extra) {
        this.extra = extra;
    }

    public boolean hasExtra() {
        return (this.extra != null);
    }

    public boolean hasExtensionValue() {
        return (this.extensionValue != null);
    }

    public void setExtensionValue(org.mozilla.jss.asn1.e extensionValue) {
        this.extensionValue = extensionValue;
    }

    public org.mozilla.jss.asn1.e getExtensionValue() {
        return this.extensionValue;
    }

    public boolean hasEntries() {
        boolean skip = CertificateUtils.disabled;
        int count = this.entries.a_3();

        // Folds any positive count to 1 before the low-bit test. Without it, a count of 2 would
        // give 2 & 1 = 0 and report no entries.
        if (!skip)
            count = count > 0 ? 1 : 0;

        return (count & 1) != 0;
    }

    public bc getEntries() {
        return this.entries;
    }

    public static ExtendedInfoDecoder getDecoder() {
        return decoder;
    }

    static org.mozilla.jss.asn1.o getFalseValue() {
        return falseValue;
    }

    public void a(OutputStream out) throws IOException {
        a(tag, out);
    }

    public void a(org.mozilla.jss.asn1.gc tag, OutputStream out)
            throws IOException {
        boolean skip = CertificateUtils.disabled;
        bc fields = new bc();

        fields.a(this.version);
        fields.a(this.algorithmId);
        fields.a(this.header);
        fields.a(this.identifier);
        fields.a(this.name);

        do {
            if (skip)
                break;
            else if (this.extension != null) {
                fields.a(this.extension);
            }

            // critical is dereferenced without a null check, so setCritical must have been called
            // first. Only true is written, and a missing flag decodes to the template's false
            // default.
            if (this.critical.a_3()) {
                org.mozilla.jss.asn1.o mark = new org.mozilla.jss.asn1.o(
                        true);
                fields.a(mark);
            }

            if (this.extra != null)
                fields.a(this.extra);

            // Wrapped in an ib with tag 0 to match the tag-0 jb entry that the decoder registers
            // at index 8.
            if (this.extensionValue != null) {
                org.mozilla.jss.asn1.ib contentTag = new org.mozilla.jss.asn1.ib(
                        new org.mozilla.jss.asn1.gc(0L), this.extensionValue);

                fields.a(contentTag);
            }
        } while (false);

        bc fields02 = this.entries;

        if (!skip) {
            // Entries go under tag 1 only when the list is non-empty. An empty list is omitted, so
            // after decoding, entries is null rather than empty.
            if (fields02.a_3() > 0)
                fields.a(new org.mozilla.jss.asn1.gc(1L), this.entries);
            fields02 = fields;
        }

        fields02.a(tag, out);
    }

    public org.mozilla.jss.asn1.gc a() {
        return tag;
    }

    private void checkNotNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
    }

}
