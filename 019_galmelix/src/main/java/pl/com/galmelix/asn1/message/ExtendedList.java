/*
 * Pairs a required ENUMERATED with an optional NamedValuePair, encoded as a SEQUENCE with the pair
 * under explicit [0]. ExtendedListCodec, reached through getCodec, decodes the same layout.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;

public class ExtendedList implements ASN1Value {
    /**
     * Universal SEQUENCE tag, used as the default implicit tag and by ExtendedListCodec.tagMatch.
     */
    static final Tag TAG;
    private ENUMERATED list;
    private NamedValuePair extra;
    private static final ExtendedListCodec codec;

    static {
        TAG = SEQUENCE.TAG;
        codec = new ExtendedListCodec();
    }

    public void setList(ENUMERATED list) {
        this.list = list;
    }

    public ENUMERATED getList() {
        return this.list;
    }

    public void setExtra(NamedValuePair extra) {
        this.extra = extra;
    }

    public NamedValuePair getExtra() {
        return this.extra;
    }

    /**
     * extra starts null, so encoding writes only the ENUMERATED until setExtra supplies a pair.
     */
    public ExtendedList(ENUMERATED list) {
        this.list = list;
        this.extra = null;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    /**
     * With mode 0, emits list, then extra under explicit [0] when set; implicitTag replaces the
     * SEQUENCE tag whenever a caller passes a tag other than TAG.
     */
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(this.list);
        int x = DecodeState.mode;
        if (x == 0) {
            if (this.extra != null) {
                seq.addElement(new EXPLICIT(new Tag(0), this.extra));
            }
            seq.encode(implicitTag, ostream);
        }
    }

    public Tag getTag() {
        return TAG;
    }

    public static ExtendedListCodec getCodec() {
        return codec;
    }
}
