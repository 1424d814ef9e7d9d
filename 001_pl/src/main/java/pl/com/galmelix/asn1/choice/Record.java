/*
 * Holds a TaggedPair, a ValueChoice, or both, in that order, inside one SEQUENCE that the
 * constructor builds and the encode methods use. Each constructor adds only the parts it is given,
 * so the encoded sequence has zero, one or two elements. The getter for an absent part returns
 * null.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.NodeBase;

public class Record implements ASN1Value {

    private SEQUENCE seq = new SEQUENCE();

    @Override
    public Tag getTag() {

        return TAG;
    }

    /**
     * Leaves the sequence empty, so the record encodes as an empty SEQUENCE and both getters
     * return null.
     */
    public Record() {

    }

    /**
     * The pair is added before the choice, which fixes their encoded order.
     */
    public Record(TaggedPair head, ValueChoice second) {

        seq.addElement(head);
        ListSequenceDecoder.getFlag();
        seq.addElement(second);
        this.first = head;
        this.second = second;
        if (!NodeBase.isLocked())
            ListSequenceDecoder.setFlag("");
    }

    public Record(TaggedPair head) {
        seq.addElement(head);
        this.first = head;
    }

    public Record(ValueChoice second) {
        seq.addElement(second);
        this.second = second;
    }

    public ValueChoice getSecond() {
        return second;
    }

    private ValueChoice second;

    public TaggedPair getFirst() {
        return first;
    }

    private TaggedPair first;

    private static final Tag TAG = SEQUENCE.TAG;

    public void encode(OutputStream ostream) throws IOException {
        seq.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        seq.encode(implicitTag, ostream);
    }

    private static final RecordDecoder DECODER = new RecordDecoder();

    public static RecordDecoder getDecoder() {
        return DECODER;
    }

    static Tag tag() {
        return TAG;
    }
}
