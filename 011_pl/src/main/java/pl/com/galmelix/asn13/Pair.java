/*
 * Couples a ChoiceWrapper with an optional KeyValueRecord and encodes them through a SEQUENCE
 * assembled in the constructor, whose contents depend on PairHeadTemplate.flag(). The getters
 * return the constructor arguments. PairDecoder builds instances from BER, and WrapperDecoder
 * collects them into its list.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.ChoiceWrapper;

public class Pair implements ASN1Value {
    private SEQUENCE sequence;

    public ChoiceWrapper getFirst() {
        return this.first;
    }

    public KeyValueRecord getSecond() {
        return this.second;
    }

    public Pair(ChoiceWrapper first, KeyValueRecord second) {
        int flag = PairHeadTemplate.flag();
        this.first = first;
        this.second = second;
        this.sequence = new SEQUENCE();
        if (flag == 0) {
            this.sequence.addElement(first);
            // With a zero flag, a null second is left out rather than added as a null element. The
            // result is a one-element SEQUENCE, which PairDecoder reads back with null for the
            // optional record.
            if (second == null) {
                return;
            }
        }
        this.sequence.addElement(second);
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

    public static PairDecoder getDecoder() {
        return DECODER;
    }

    private static PairDecoder DECODER = new PairDecoder();
    private KeyValueRecord second;
    private ChoiceWrapper first;
}
