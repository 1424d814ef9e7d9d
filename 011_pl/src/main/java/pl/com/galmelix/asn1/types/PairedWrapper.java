/*
 * Pairs a ChoiceValue with an optional ElementGroup in a SEQUENCE, choice first; getInstance hands
 * out one shared OptionsElement instance.
 */
package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.encoding.ElementGroup;

public class PairedWrapper implements org.mozilla.jss.asn1.ASN1Value {

    private ChoiceValue first;
    private ElementGroup second;
    /**
     * Created along with the object, so the constructor adds elements straight to it.
     */
    private SEQUENCE container = new SEQUENCE();

    public ChoiceValue getFirst() { return first; }
    public ElementGroup getSecond() { return second; }

    public PairedWrapper(ChoiceValue fst, ElementGroup snd) {
        first = fst;
        boolean isReady = CodecRegistry.isReady();
        container.addElement(fst);
        // With the flag clear, a non-null group becomes the second element and is kept for
        // getSecond; with the flag set the group is neither encoded nor stored, so getSecond
        // returns null.
        if (!isReady) {
            if (snd != null)
                container.addElement(snd);
            second = snd;
        }
    }

    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() { return tag; }

    @Override
    public void encode(OutputStream ostream) throws IOException { encode(tag, ostream); }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException { container.encode(tag, ostream); }

    public static OptionsElement getInstance() { return instance; }

    private static OptionsElement instance = new OptionsElement();

}
