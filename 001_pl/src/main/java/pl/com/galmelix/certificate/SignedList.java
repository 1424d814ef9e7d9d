/*
 * Holds a version, an optional opaque data value, a list of entries and an optional list of
 * extensions. It encodes them as a SEQUENCE with version, data and extras under explicit tags [0],
 * [1] and [2] and the entries untagged. Behaviour depends on the shared ReportDecoder mode: with
 * it set, a null version becomes the shared default, encode leaves that default out, and null
 * lists count as empty. getDecoder hands out one shared ResponseDecoder.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class SignedList
implements org.mozilla.jss.asn1.ASN1Value {
    /**
     * Compared by reference in encode, so only this exact instance is left out.
     */
    private static final INTEGER defaultVersion = new INTEGER(0L);
    private INTEGER version;
    private org.mozilla.jss.asn1.ANY data;
    private SEQUENCE entries;
    private SEQUENCE extras;
    public static final Tag tag = SEQUENCE.TAG;
    private static final ResponseDecoder decoder = new ResponseDecoder();

    public INTEGER getVersion() {
        return this.version;
    }

    public org.mozilla.jss.asn1.ANY getData() {
        return this.data;
    }

    public int countEntries() {
        // A null entries list gives 0 only when the mode is set; otherwise size is called on it,
        // so it must be non-null.
        return ReportDecoder.getMode() != null && this.entries == null ? 0 : this.entries.size();
    }

    /**
     * index runs from 0 to countEntries() minus 1; each element is cast to Sequence.
     */
    public Sequence getItem(int index) {
        return (Sequence)this.entries.elementAt(index);
    }

    public int countExtras() {
        // Same rule as countEntries: a null extras list counts as empty only when the mode is set.
        return ReportDecoder.getMode() != null && this.extras == null ? 0 : this.extras.size();
    }

    public org.mozilla.jss.pkix.cert.Extension getExtra(int index) {
        return (org.mozilla.jss.pkix.cert.Extension)this.extras.elementAt(index);
    }

    public SignedList(INTEGER version, org.mozilla.jss.asn1.ANY data, SEQUENCE entries, SEQUENCE extras) {
        boolean modeSet = ReportDecoder.getMode() != null;
        // With the mode set and a null version, the field gets defaultVersion; with the mode unset
        // it stays null, and encode then leaves it out.
        this.version = modeSet && version == null ? defaultVersion : version;
        this.data = data;
        this.entries = entries;
        this.extras = extras;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        this.encode(tag, outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        boolean modeSet = ReportDecoder.getMode() != null;
        SEQUENCE sequence = new SEQUENCE();
        if (modeSet) {
            // A reference test: an INTEGER 0 built elsewhere is not this instance and is still
            // written under [0].
            if (this.version != defaultVersion) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), this.version));
            }
            if (this.data != null) {
                sequence.addElement(new EXPLICIT(Tag.get(1L), this.data));
            }
            // entries is written untagged, between the tagged data and the tagged extras.
            sequence.addElement(this.entries);
            if (this.extras != null) {
                sequence.addElement(new EXPLICIT(Tag.get(2L), this.extras));
            }
        } else {
            // Without the mode set every present field is written.
            if (this.version != null) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), this.version));
            }
            if (this.data != null) {
                sequence.addElement(new EXPLICIT(Tag.get(1L), this.data));
            }
            sequence.addElement(this.entries);
            if (this.extras != null) {
                sequence.addElement(new EXPLICIT(Tag.get(2L), this.extras));
            }
        }
        // A null tag writes the sequence once under its own tag.
        if (tag == null) {
            sequence.encode(outputStream);
            return;
        }
        // A given tag replaces the outer SEQUENCE tag.
        sequence.encode(tag, outputStream);
    }

    public static ResponseDecoder getDecoder() {
        return decoder;
    }

    /**
     * Gives callers the exact instance that encode omits when the mode is set.
     */
    static INTEGER getDefaultVersion() {
        return defaultVersion;
    }
}
