/*
 * Holds one value of four string types and acts as that value: getTag, encode and toString pass
 * through to it, so no wrapper of its own is encoded. The constructors or setValue set the kind,
 * which says which typed getter is filled. ChoiceDecoder builds instances from decoded input, and
 * TaggedPair and Record hold them as parts.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;
import org.mozilla.jss.asn1.UTF8String;

public class ValueChoice implements ASN1Value {

    /**
     * The kinds pair with types as follows: KIND_V is IA5String, KIND_X is TeletexString, KIND_U
     * is BMPString and KIND_Z is UTF8String. Each matches the typed field and getter of the same
     * letter.
     */
    public static final int KIND_V = 0;

    public static final int KIND_X = 1;

    public static final int KIND_U = 2;

    public static final int KIND_Z = 3;

    public BMPString getUValue() {
        return uValue;
    }

    public IA5String getVValue() {
        return vValue;
    }

    public UTF8String getZValue() {
        return zValue;
    }

    public TeletexString getXValue() {
        return xValue;
    }

    /**
     * Starts at -1 before any value is set, and every constructor replaces it with one of the four
     * kinds.
     */
    private int kind = -1;
    private IA5String vValue;

    private TeletexString xValue;

    private BMPString uValue;

    private UTF8String zValue;

    /**
     * Delegates to the held value, so inner must be set.
     */
    @Override
    public String toString() {
        return inner.toString();
    }

    ASN1Value inner = null;

    /**
     * ChoiceDecoder uses this constructor with the decoded value, whose runtime type picks the
     * kind.
     */
    public ValueChoice(ASN1Value inner) {
        setValue(inner);
    }

    public ValueChoice(IA5String value) {
        vValue = value;
        inner = vValue;
        kind = KIND_V;
    }

    public ValueChoice(TeletexString value) {
        xValue = value;
        inner = xValue;
        kind = KIND_X;
    }

    public ValueChoice(BMPString value) {
        uValue = value;
        inner = uValue;
        kind = KIND_U;
    }

    public ValueChoice(UTF8String value) {
        zValue = value;
        inner = zValue;
        kind = KIND_Z;
    }

    public ASN1Value getInner() {
        return inner;
    }

    private static final ChoiceDecoder DECODER = new ChoiceDecoder();

    public int getKind() {
        return kind;
    }

    /**
     * Assigns inner, then checks the runtime type against IA5String, TeletexString, UTF8String and
     * BMPString in turn, setting the matching field and kind. Any other type throws
     * IllegalArgumentException. For example, a decoded UTF8String passes the first two checks,
     * matches the third and gives kind 3.
     */
    public void setValue(ASN1Value value) {
        inner = value;

        if (value instanceof IA5String) {
            vValue = (IA5String) value;
            kind = KIND_V;
            return;
        }
        if (value instanceof TeletexString) {
            xValue = (TeletexString) value;
            kind = KIND_X;
            return;
        }
        if (value instanceof UTF8String) {
            zValue = (UTF8String) value;
            kind = KIND_Z;
            return;
        }
        if (value instanceof BMPString) {
            uValue = (BMPString) value;
            kind = KIND_U;
            return;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    private static final String errorMessage = "";

    /**
     * Returns the held string's own tag, since the choice carries none of its own.
     */
    @Override
    public Tag getTag() {
        return inner.getTag();
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        inner.encode(ostream);
    }

    /**
     * With an implicit tag, the held string is written under that tag instead of its own.
     */
    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        inner.encode(implicitTag, ostream);
    }

    public static ChoiceDecoder getDecoder() {
        return DECODER;
    }
}
