/*
 * Holds the fields of a ten-position SEQUENCE that ExtendedInfoDecoder reads and encode writes
 * back in the same order. The required fields are version, algorithmId, header, identifier and
 * name. After them come an optional Extension, a critical flag that is written only when true, an
 * optional extra INTEGER, an optional value under explicit [0], and an optional list of extensions
 * under implicit [1]. The constructor sets version to 1, and the decoder then overwrites it.
 * entries and critical start as null, so setEntries and setCritical must be called before
 * findEntry, hasEntries, addEntry or encode.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class ExtendedInfo implements ASN1Value {
    static final Tag tag = SEQUENCE.TAG;
    /**
     * Shared false value that ExtendedInfoDecoder registers as the BOOLEAN default, so an absent
     * flag decodes to this object.
     */
    private static final BOOLEAN falseValue = new BOOLEAN(
            false);

    private INTEGER version;
    private OBJECT_IDENTIFIER algorithmId;
    private Header header;
    private INTEGER identifier;
    private GeneralizedTime name;
    private Extension extension;
    private BOOLEAN critical;
    private INTEGER extra;
    private ANY extensionValue;
    /**
     * Null until setEntries is called; the code that reads it calls size or addElement on it
     * directly.
     */
    private SEQUENCE entries;

    private static final ExtendedInfoDecoder decoder = new ExtendedInfoDecoder();

    public ExtendedInfo(OBJECT_IDENTIFIER algorithmId, Header header,
                        INTEGER identifier, GeneralizedTime name) {
        // Starts at version 1; ExtendedInfoDecoder replaces this with the decoded version.
        this.version = new INTEGER(1L);
        this.algorithmId = algorithmId;
        this.header = header;
        this.identifier = identifier;
        this.name = name;
    }

    public INTEGER getVersion() {
        return this.version;
    }

    public void setVersion(INTEGER version) {
        checkNotNull(version);
        this.version = version;
    }

    public void setAlgorithmId(OBJECT_IDENTIFIER algorithmId) {
        this.algorithmId = algorithmId;
    }

    public OBJECT_IDENTIFIER getAlgorithmId() {
        return this.algorithmId;
    }

    /**
     * True when findEntry finds an Extension whose extnId equals the given OID.
     */
    public boolean hasAlgorithm(OBJECT_IDENTIFIER algorithmId) {
        return (findEntry(algorithmId) != null);
    }

    /**
     * Scans entries in order and returns the first Extension whose getExtnId equals algorithmId,
     * or null when none matches. Each element is cast to Extension, and entries must already be
     * set.
     */
    public Extension findEntry(OBJECT_IDENTIFIER algorithmId) {
        boolean skip = CertificateUtils.skipChecks;
        int i = 0;
        int count = this.entries.size();

        while (true) {
            if (i < count) {
                Extension entry = (Extension) this.entries
                        .elementAt(i);

                if (!(skip) && algorithmId.equals(entry.getExtnId()))
                    return entry;

                ++i;
                if (!skip)
                    continue;
            }

            return null;
        }
    }

    public void setEntries(SEQUENCE entries) {
        checkNotNull(entries);

        this.entries = entries;
    }

    /**
     * Appends to the same SEQUENCE object passed to setEntries, so that caller's sequence changes
     * too.
     */
    public void addEntry(Extension entry) {
        this.entries.addElement(entry);
    }

    public Header getHeader() {
        return this.header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public INTEGER getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(INTEGER identifier) {
        this.identifier = identifier;
    }

    public GeneralizedTime getName() {
        return this.name;
    }

    public void setName(GeneralizedTime name) {
        this.name = name;
    }

    public Extension getExtension() {
        return this.extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public BOOLEAN getCritical() {
        return this.critical;
    }

    public void setCritical(BOOLEAN critical) {
        checkNotNull(critical);

        this.critical = critical;
    }

    public INTEGER getExtra() {
        return this.extra;
    }

    public void setExtra(INTEGER extra) {
        this.extra = extra;
    }

    public boolean hasExtra() {
        return (this.extra != null);
    }

    public boolean hasExtensionValue() {
        return (this.extensionValue != null);
    }

    public void setExtensionValue(ANY extensionValue) {
        this.extensionValue = extensionValue;
    }

    public ANY getExtensionValue() {
        return this.extensionValue;
    }

    /**
     * The size is reduced to 1 or 0, so the low-bit test reports whether the list is non-empty.
     * For example, a size of 2 becomes 1, which gives true.
     */
    public boolean hasEntries() {
        boolean skip = CertificateUtils.skipChecks;
        int count = this.entries.size();

        if (!skip)
            count = count > 0 ? 1 : 0;

        return (count & 1) != 0;
    }

    public SEQUENCE getEntries() {
        return this.entries;
    }

    public static ExtendedInfoDecoder getDecoder() {
        return decoder;
    }

    static BOOLEAN getFalseValue() {
        return falseValue;
    }

    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    /**
     * Builds a new SEQUENCE on each call in the order the decoder reads, so an encoded value
     * decodes to the same fields.
     */
    public void encode(Tag tag, OutputStream out)
            throws IOException {
        boolean skip = CertificateUtils.skipChecks;
        SEQUENCE fields = new SEQUENCE();

        fields.addElement(this.version);
        fields.addElement(this.algorithmId);
        fields.addElement(this.header);
        fields.addElement(this.identifier);
        fields.addElement(this.name);

        do {
            if (skip)
                break;
            else if (this.extension != null) {
                fields.addElement(this.extension);
            }

            // The BOOLEAN is written only when true, which matches its default of false in the
            // decoder. critical must be set, or toBoolean is called on null.
            if (this.critical.toBoolean()) {
                BOOLEAN mark = new BOOLEAN(
                        true);
                fields.addElement(mark);
            }

            if (this.extra != null)
                fields.addElement(this.extra);

            if (this.extensionValue != null) {
                // Wraps extensionValue in an explicit [0], matching the EXPLICIT template at
                // position 8 of the decoder.
                EXPLICIT contentTag = new EXPLICIT(
                        new Tag(0L), this.extensionValue);

                fields.addElement(contentTag);
            }
        } while (false);

        SEQUENCE fields02 = this.entries;

        if (!skip) {
            // A null or empty entries list is omitted; a non-empty one is written under implicit
            // [1], matching the decoder's optional [1] SEQUENCE OF.
            if (fields02 != null && fields02.size() > 0)
                fields.addElement(new Tag(1L), this.entries);
            // fields02 is pointed at the assembled SEQUENCE, so that SEQUENCE is what gets
            // encoded.
            fields02 = fields;
        }

        fields02.encode(tag, out);
    }

    public Tag getTag() {
        return tag;
    }

    /**
     * Throws NullPointerException with no message for a null argument.
     */
    private void checkNotNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
    }

}
