/*
 * Builds an ASN.1 SEQUENCE that holds an ItemSequence followed by a ChoiceValue, either of which
 * may be left out. The constructors add whichever parts are given to the inner SEQUENCE in that
 * fixed order and keep them in fields for the getters. Encoding and the tag come from that
 * SEQUENCE. PairDecoder, shared through getDecoder, reads the same layout back.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class Pair
    implements ASN1Value
{
    private SEQUENCE sequence;
    private ItemSequence first;
    private ChoiceValue second;

    public Pair(ItemSequence first, ChoiceValue second)
    {
        // The ItemSequence must come before the ChoiceValue, which is the order in which
        // PairDecoder's template expects its optional elements.
        sequence = new SEQUENCE();
        sequence.addElement(first);
        sequence.addElement(second);
        this.first = first;
        this.second = second;
    }

    public Pair()
    {
        sequence = new SEQUENCE();
    }

    public Pair(ItemSequence first)
    {
        sequence = new SEQUENCE();
        sequence.addElement(first);
        this.first = first;
    }

    public Pair(ChoiceValue second)
    {
        sequence = new SEQUENCE();
        sequence.addElement(second);
        this.second = second;
    }

    @Override
    public Tag getTag()
    {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException
    {
        // Lets the caller replace the outer SEQUENCE tag, as in implicit tagging.
        sequence.encode(tag, ostream);
    }

    private static final Tag TAG = SEQUENCE.TAG;
    private static final PairDecoder DECODER = new PairDecoder();

    public static PairDecoder getDecoder()
    {
        return DECODER;
    }

    public ChoiceValue getSecond()
    {
        return second;
    }

    public ItemSequence getFirst()
    {
        return first;
    }

    static Tag getDefaultTag()
    {
        return TAG;
    }
}
