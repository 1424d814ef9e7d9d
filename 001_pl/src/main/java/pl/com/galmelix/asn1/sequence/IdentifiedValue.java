/*
 * Holds an OBJECT IDENTIFIER and a SET and encodes them as a two-element SEQUENCE built in the
 * constructor. Encoding with a tag replaces the outer SEQUENCE tag, while getTag still reports ID.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;

public class IdentifiedValue implements ASN1Value {

    public final static Tag ID = SEQUENCE.TAG;

    private SEQUENCE sequence = new SEQUENCE();

    private OBJECT_IDENTIFIER first;
    private SET second;

    public IdentifiedValue(OBJECT_IDENTIFIER first, SET second) {
        // Replaces the SEQUENCE made by the field initializer, so each instance starts from an
        // empty one.
        sequence = new SEQUENCE();
        this.first = first;
        this.second = second;

        // The identifier comes first and the set second, matching the element order
        // IdentifiedDecoder expects.
        sequence.addElement(this.first);
        sequence.addElement(this.second);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        sequence.encode(out);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        sequence.encode(tag, out);
    }

    @Override
    public Tag getTag() {
        return ID;
    }

    public OBJECT_IDENTIFIER getFirst() {
        return first;
    }

    public SET getSecond() {
        return second;
    }
}
