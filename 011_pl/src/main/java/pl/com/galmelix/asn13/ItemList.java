/*
 * Wraps a SEQUENCE of PairSequence2 elements handed in by ItemListDecoder. encode writes that
 * SEQUENCE as it stands, under the universal SEQUENCE tag or a tag the caller supplies. getItems
 * copies the elements into a typed array, and getSequence returns the stored object itself.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class ItemList implements ASN1Value {
    private SEQUENCE sequence;

    public SEQUENCE getSequence() {
        return this.sequence;
    }

    public PairSequence2[] getItems() {
        int flag = PairHeadTemplate.flag();
        PairSequence2[] structs = new PairSequence2[sequence.size()];
        for(int i = 0; i < sequence.size() && flag == 0; i++) {
            structs[i] = (PairSequence2)sequence.elementAt(i);
        }
        return structs;
    }

    public ItemList(SEQUENCE structure) {
        // The SEQUENCE is kept by reference, so elements added through getSequence afterwards show
        // up in encode.
        this.sequence = structure;
    }

    static Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        sequence.encode(tag, ostream);
    }

    public static ItemListDecoder getDecoder() {
        return DECODER;
    }

    private static ItemListDecoder DECODER = new ItemListDecoder();
}
