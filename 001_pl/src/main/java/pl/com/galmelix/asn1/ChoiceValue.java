/*
 * Holds one decoded time, either a UTCTime or a GeneralizedTime, marked by an integer kind, and
 * encodes it again with that value's own tag. ChoiceDecoder2 builds these values, and getDecoder
 * exposes one shared decoder.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import pl.com.galmelix.xml.Node;

public class ChoiceValue implements org.mozilla.jss.asn1.ASN1Value {

    public static final int TAG_SIMPLE = 0;

    public static final int TAG_COMPOSITE = 1;

    private int tag;

    private org.mozilla.jss.asn1.UTCTime simpleValue;

    private org.mozilla.jss.asn1.GeneralizedTime compositeValue;

    /**
     * The value is cast to the type its kind implies, so a kind that does not match the value's
     * type throws ClassCastException. A kind other than the two constants leaves both fields null.
     */
    public ChoiceValue(int tag, org.mozilla.jss.asn1.ASN1Value value) {
        Node[] nodes = Strings.nodes();
        simpleValue = null;
        compositeValue = null;

        this.tag = tag;
        if (nodes == null && tag == TAG_SIMPLE) {
            simpleValue = (org.mozilla.jss.asn1.UTCTime) value;
        }
        if (tag == TAG_COMPOSITE) {
            compositeValue = (org.mozilla.jss.asn1.GeneralizedTime) value;
        }
    }

    public int getKind() {
        return tag;
    }

    public org.mozilla.jss.asn1.ASN1Value getValue() {
        Node[] nodes = Strings.nodes();
        // When Strings.nodes() is null, a set UTCTime field is returned first; otherwise the
        // GeneralizedTime field is returned, and it may be null.
        return nodes == null && simpleValue != null ? simpleValue : compositeValue;
    }

    @Override
    public org.mozilla.jss.asn1.Tag getTag() {
        // Falls back to the GeneralizedTime tag whenever no UTCTime is held, even when neither
        // field is set.
        if (simpleValue != null) {
            return org.mozilla.jss.asn1.UTCTime.TAG;
        } else {
            return org.mozilla.jss.asn1.GeneralizedTime.TAG;
        }
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        getValue().encode(ostream);
    }

    @Override
    public void encode(org.mozilla.jss.asn1.Tag tag, OutputStream ostream) throws IOException {
        // The tag argument is ignored, and the held value's own tag is written.
        encode(ostream);
    }

    public Date getDate() {
        Node[] nodes = Strings.nodes();
        return nodes == null && simpleValue != null ? simpleValue.toDate() : compositeValue.toDate();
    }

    public static ChoiceDecoder2 getDecoder() {
        return DECODER;
    }

    private static final ChoiceDecoder2 DECODER = new ChoiceDecoder2();
}
