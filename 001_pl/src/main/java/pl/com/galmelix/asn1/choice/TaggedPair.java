/*
 * Pairs a ValueChoice with a SEQUENCE of INTEGER values and encodes them as a two-element SEQUENCE
 * built in the constructor. TaggedPairDecoder builds instances from BER input. getElements gives
 * the list back as a typed INTEGER array.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedPair implements ASN1Value {

    private SEQUENCE seq = new SEQUENCE();

    @Override
    public Tag getTag() {

        return TAG;
    }

    public TaggedPair(ValueChoice head, SEQUENCE items) {

        seq.addElement(head);
        seq.addElement(items);

        this.choice = head;
        this.items = items;
    }

    private SEQUENCE items;

    public SEQUENCE getItems() {
        return items;
    }

    public void setItems(SEQUENCE items) {
        this.items = items;
    }

    public ValueChoice getChoice() {
        return choice;
    }

    /**
     * Casts each element to INTEGER, giving one array entry per list element, so an empty list
     * yields an empty array. items must be non-null here.
     */
    public INTEGER[] getElements() {
        INTEGER[] result = new INTEGER[items.size()];

        for (int i = 0; i < result.length; i++)
            result[i] = (INTEGER) items.elementAt(i);

        return result;
    }

    public void setChoice(ValueChoice choice) {
        this.choice = choice;
    }

    private ValueChoice choice;

    private static final Tag TAG = SEQUENCE.TAG;

    public void encode(OutputStream ostream) throws IOException {
        seq.encode(ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        seq.encode(implicitTag, ostream);
    }

    private static final TaggedPairDecoder DECODER = new TaggedPairDecoder();

    public static TaggedPairDecoder getDecoder() {
        return DECODER;
    }

    static Tag tag() {
        return TAG;
    }

}
