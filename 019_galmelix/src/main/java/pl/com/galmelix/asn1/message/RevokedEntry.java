/*
 * Four-field record of an AlgorithmIdentifier, two OCTET STRINGs and an INTEGER, encoded as a
 * SEQUENCE in exactly that order. RevokedEntryCodec decodes the same order back, so positions must
 * stay aligned between the two. The schema marks every field as required, and the setters let
 * callers replace any field before encoding.
 */
package pl.com.galmelix.asn1.message;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.INTEGER;

public class RevokedEntry implements ASN1Value {
    /**
     * Universal SEQUENCE tag: the default implicit tag for encode and the only tag
     * RevokedEntryCodec.tagMatch accepts.
     */
    static final Tag TAG;
    static {
        TAG = SEQUENCE.TAG;
    }

    private AlgorithmIdentifier name;
    private OCTET_STRING serial;
    private OCTET_STRING date;
    private INTEGER reason;
    private static final RevokedEntryCodec codec;

    static {
        codec = new RevokedEntryCodec();
    }

    public void setName(AlgorithmIdentifier name) {
        this.name = name;
    }

    public AlgorithmIdentifier getName() {
        return this.name;
    }

    public void setSerial(OCTET_STRING serial) {
        this.serial = serial;
    }

    public OCTET_STRING getSerial() {
        return this.serial;
    }

    public void setDate(OCTET_STRING date) {
        this.date = date;
    }

    public OCTET_STRING getDate() {
        return this.date;
    }

    public void setReason(INTEGER reason) {
        this.reason = reason;
    }

    public INTEGER getReason() {
        return this.reason;
    }

    /**
     * Stores the four parts as given, with no validation.
     */
    public RevokedEntry(AlgorithmIdentifier name, OCTET_STRING serial, OCTET_STRING date, INTEGER reason) {
        this.name = name;
        this.serial = serial;
        this.date = date;
        this.reason = reason;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    /**
     * The order of addElement calls here is the wire order. Changing it would make
     * RevokedEntryCodec apply its casts to the wrong positions.
     */
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(this.name);
        seq.addElement(this.serial);
        seq.addElement(this.date);
        seq.addElement(this.reason);
        seq.encode(implicitTag, ostream);
    }

    public Tag getTag() {
        return TAG;
    }

    public static RevokedEntryCodec getCodec() {
        return codec;
    }
}
