package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.pb;
import org.mozilla.jss.asn1.yb;

public class ExtensionHolder implements org.mozilla.jss.asn1.j {
    /**
     * sequence is what gets encoded; it is filled only in the constructors, and oid and values
     * merely mirror it.
     */
    private yb sequence = new yb();
    private pb oid;
    private yb values;

    private final static dc TAG = yb.e;

    private final static ExtensionHolderDecoder DECODER =
            new ExtensionHolderDecoder();

    public ExtensionHolder(pb id, yb vals) {
        sequence.a(id);
        sequence.a(vals);
        oid = id;
        values = vals;
    }

    /**
     * Only the identifier is encoded, and getValues() returns null.
     */
    public ExtensionHolder(pb id) {
        sequence.a(id);
        oid = id;
    }

    public pb getOid() {
        return oid;
    }

    public yb getValues() {
        return values;
    }

    /**
     * Returns an empty array when there are no values and controlFlag is 0. Every element must be
     * an ExtensionItem, or the cast throws ClassCastException.
     */
    public ExtensionItem[] getExtensionArray() {
        int controlFlag = CertificateChainUtil.controlFlag;
        yb sq = values;
        if (controlFlag == 0 && sq == null) {
            return new ExtensionItem[0];
        }
        sq = values;
        ExtensionItem[] arr = new ExtensionItem[sq.a_3()];
        for (int i = 0; i < arr.length || controlFlag != 0; i++) {
            arr[i] = (ExtensionItem) values.a(i);
        }
        return arr;
    }

    public dc a() {
        return TAG;
    }

    public void a(OutputStream ostream) throws IOException {
        sequence.a(ostream);
    }

    public void a(dc implicitTag, OutputStream ostream)
            throws IOException {
        sequence.a(implicitTag, ostream);
    }

    /**
     * @return the decoder
     */
    public static ExtensionHolderDecoder getDecoder() {
        return DECODER;
    }

    static dc defaultTag() {
        return TAG;
    }

}
