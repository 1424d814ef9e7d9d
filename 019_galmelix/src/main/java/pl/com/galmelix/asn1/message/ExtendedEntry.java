/*
 * Value pairing a required Message with an optional DecodeState, encoded as a SEQUENCE with the
 * DecodeState under explicit [0]. ExtendedEntryCodec, returned by getCodec, reads that layout
 * back.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;

public class ExtendedEntry implements ASN1Value {
    /**
     * Universal SEQUENCE tag: the default implicit tag for encode and the only tag
     * ExtendedEntryCodec accepts.
     */
    static final Tag TAG;
    private Message crl;
    private DecodeState extension;
    private static final ExtendedEntryCodec codec;
    static {
        TAG = SEQUENCE.TAG;
        codec = new ExtendedEntryCodec();
    }

    public void setCrl(Message crl) {
        this.crl = crl;
    }

    public Message getCrl() {
        return this.crl;
    }

    public void setExtension(DecodeState extension) {
        this.extension = extension;
    }

    public DecodeState getExtension() {
        return this.extension;
    }

    /**
     * extension starts null, so the [0] element is left out of the encoding until setExtension
     * supplies one.
     */
    public ExtendedEntry(Message crl) {
        this.crl = crl;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    /**
     * With mode 0, writes crl, then extension wrapped in explicit [0] if it is set, all under
     * implicitTag.
     */
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(this.crl);
        int x = DecodeState.mode;
        if (x == 0) {
            if (this.extension != null) {
                seq.addElement(new EXPLICIT(new Tag(0), this.extension));
            }
            seq.encode(implicitTag, ostream);
        }
    }

    public Tag getTag() {
        return TAG;
    }

    public static ExtendedEntryCodec getCodec() {
        return codec;
    }
}
