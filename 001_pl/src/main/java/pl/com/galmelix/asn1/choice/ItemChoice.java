/*
 * Holds one of two alternatives, an IA5String or a Record, and passes tag and encoding straight to
 * the held value. The result is written as that value alone, with no wrapper. ItemChoiceDecoder
 * produces instances from the choice it reads, and getKind tells which of getVValue or
 * getRecordValue is filled.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;

public class ItemChoice implements ASN1Value {

    public static final int KIND_V = 0;

    public static final int KIND_RECORD = 1;

    /**
     * Holds KIND_V for an IA5String or KIND_RECORD for a Record. The start value is -1, and every
     * constructor replaces it.
     */
    private int kind = -1;
    private IA5String vValue;

    private Record recordValue;

    /**
     * The value that getTag and both encode methods delegate to, so it must be set before any of
     * them runs.
     */
    ASN1Value inner = null;

    public ItemChoice(ASN1Value inner) {
        setInner(inner);
    }

    public ItemChoice(IA5String value) {
        vValue = value;
        inner = vValue;
        kind = KIND_V;
    }

    public ItemChoice(Record value) {
        recordValue = value;
        inner = recordValue;
        kind = KIND_RECORD;

    }

    public ASN1Value getInner() {
        return inner;
    }

    private static final ItemChoiceDecoder DECODER = new ItemChoiceDecoder();

    public int getKind() {
        return kind;
    }

    public IA5String getVValue() {
        return vValue;
    }

    public Record getRecordValue() {
        return recordValue;
    }

    /**
     * Assigns inner, then keeps the value in the typed field for its runtime type and sets the
     * matching kind. Only IA5String or Record is accepted; any other value throws
     * IllegalArgumentException. That exception ends the decode path whenever the decoded
     * alternative is neither type.
     */
    public void setInner(ASN1Value inner) {
        this.inner = inner;

        if (inner instanceof IA5String) {
            vValue = (IA5String) inner;
            kind = KIND_V;
            return;
        }
        if (inner instanceof Record) {
            recordValue = (Record) inner;
            kind = KIND_RECORD;
            return;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    public Tag getTag() {
        return inner.getTag();
    }

    public void encode(OutputStream ostream) throws IOException {
        inner.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        inner.encode(implicitTag, ostream);
    }

    private static final String errorMessage = "";

    public static ItemChoiceDecoder getDecoder() {
        return DECODER;
    }
}
