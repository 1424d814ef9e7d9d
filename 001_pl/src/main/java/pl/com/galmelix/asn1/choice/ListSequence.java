/*
 * Pairs an object identifier with a SEQUENCE of ItemSequence entries and encodes both as one
 * two-element SEQUENCE built in the constructor. getEntries turns the untyped item list into an
 * ItemSequence array. ListSequenceDecoder creates instances from BER input.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class ListSequence implements ASN1Value {

    private SEQUENCE seq = new SEQUENCE();

    @Override
    public Tag getTag() {

        return TAG;
    }

    public ListSequence(OBJECT_IDENTIFIER head, SEQUENCE items) {

        seq.addElement(head);
        seq.addElement(items);

        this.head = head;
        this.items = items;
    }

    private OBJECT_IDENTIFIER head;
    private SEQUENCE items;

    public OBJECT_IDENTIFIER getHead() {
        return head;
    }

    public SEQUENCE getItems() {
        return items;
    }

    /**
     * Returns null, not an empty array, when items is null or has no elements. Otherwise each
     * element is cast, so each one must be an ItemSequence, as the decoder produces, or a
     * ClassCastException follows.
     */
    public ItemSequence[] getEntries() {
        if (items == null || items.size() <= 0)
            return null;

        ItemSequence[] result = new ItemSequence[items.size()];

        for (int i = 0; i < result.length; i++)
            result[i] = (ItemSequence) items.elementAt(i);

        return result;
    }

    private static final Tag TAG = SEQUENCE.TAG;

    public void encode(OutputStream ostream) throws IOException {
        seq.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        seq.encode(implicitTag, ostream);
    }

    private static final ListSequenceDecoder DECODER = new ListSequenceDecoder();

    public static ListSequenceDecoder getDecoder() {
        return DECODER;
    }

    static Tag tag() {
        return TAG;
    }
}
