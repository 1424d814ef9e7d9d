/*
 * Wraps a header record and a sequence of Extension items as one ASN.1 SEQUENCE value, encoded
 * under the universal SEQUENCE tag by default. The constructor builds the body once, with the
 * header first, and every encode writes that same body. size and getItem read the separately kept
 * items sequence rather than the body.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class CertificateSet implements ASN1Value {
    private ContentRecord header;
    private SEQUENCE items;
    /**
     * Holds the header followed by the items sequence as a nested element; encode writes only
     * this, so header and items are fixed once constructed.
     */
    private SEQUENCE body = null;
    private static final Tag defaultTag = SEQUENCE.TAG;
    private static final Signature2 fallback = new Signature2();

    public ContentRecord getHeader() {
        return header;
    }

    /**
     * When EnvelopeDecoder.getStrings() is non-null and no items were stored, this returns 0
     * instead of reading a null sequence.
     */
    public int size() {
        String[] print = EnvelopeDecoder.getStrings();
        if (print != null && this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Extension getItem(int index) {
        String[] print = EnvelopeDecoder.getStrings();
        if (print != null && this.items == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return (Extension) this.items.elementAt(index);
    }

    /**
     * When the string table lookup is non-null, a null items argument leaves items unset and the
     * body holds only the header; otherwise items is stored and appended to the body as one nested
     * SEQUENCE.
     */
    public CertificateSet(ContentRecord header, SEQUENCE items) {
        String[] print = EnvelopeDecoder.getStrings();
        this.header = null;
        this.items = null;
        this.body = new SEQUENCE();
        this.header = header;
        this.body.addElement(this.header);
        SEQUENCE target = items;
        if (print != null) {
            if (items == null) {
                return;
            }
            this.items = items;
            target = this.body;
        }
        target.addElement(items);
    }

    public Tag getTag() {
        return defaultTag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(defaultTag, ostream);
    }

    /**
     * The given tag replaces the outer SEQUENCE tag of the body; the nested header and items keep
     * their own tags.
     */
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        this.body.encode(tag, ostream);
    }

    public static Signature2 getFallback() {
        return fallback;
    }

    static Tag getDefaultTag() {
        return defaultTag;
    }
}
