/*
 * Wraps an existing SEQUENCE whose elements are PairSequence2 values and encodes it unchanged,
 * under the SEQUENCE tag or a tag the caller supplies.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class ItemList implements org.mozilla.jss.asn1.ASN1Value {

    private SEQUENCE container;

    public SEQUENCE getContainer() { return container; }

    public PairSequence2[] getItems() {
        // The array length always equals container.size(); with the flag set every slot stays
        // null, and with it clear each element is cast, so an element that is not a PairSequence2
        // raises ClassCastException.
        PairSequence2[] result = new PairSequence2[container.size()];
        boolean isNotReady = CodecRegistry.isNotReady();

        // Without the flag the array is returned unfilled
        if (isNotReady)
            for(int i = 0; i < container.size(); i++)
                result[i] = (PairSequence2) container.elementAt(i);

        return result;
    }

    /**
     * The reference is kept, so later changes to the SEQUENCE show up in getItems and encode.
     */
    public ItemList(SEQUENCE sequence) { container = sequence; }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static ItemListTemplate getInstance() { return instance; }

    private static ItemListTemplate instance = new ItemListTemplate();

}
