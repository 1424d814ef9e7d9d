/*
 * Pairs an Entry with a GeneralizedTime and encodes them through a SEQUENCE that the constructor
 * builds once. The getters return the constructor arguments, and encode writes only that prebuilt
 * SEQUENCE. CoupleDecoder is shared through getDecoder; it reads the layout back and calls this
 * constructor again.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.cache.Entry;

public class Couple implements ASN1Value {
    private SEQUENCE sequence;

    public Entry getFirst() {
        return this.first;
    }

    public GeneralizedTime getSecond() {
        return this.second;
    }

    /**
     * Both arguments are added unconditionally, so a null value is stored as a null element; the
     * entry goes under its own tag, explicitly, as CoupleDecoder reads it.
     */
    public Couple(Entry entry, GeneralizedTime value) {
        first = entry;
        second = value;
        sequence = new SEQUENCE();
        sequence.addElement(new EXPLICIT(entry.getTag(), entry));
        sequence.addElement(value);
    }

    /**
     * Universal SEQUENCE tag. It is used by getTag, by the one-argument encode, and by
     * CoupleDecoder for its default decode and for tagMatch.
     */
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

    public static CoupleDecoder getDecoder() {
        return DECODER;
    }

    private static CoupleDecoder DECODER = new CoupleDecoder();
    private GeneralizedTime second;
    private Entry first;
}
