package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;

public class Pair
    implements ASN1Value
{
    private ad sequence;
    private ItemSequence first;
    private ChoiceValue second;

    public Pair(ItemSequence first, ChoiceValue second)
    {
        sequence = new ad();
        sequence.a(first);
        sequence.a(second);
        this.first = first;
        this.second = second;
    }

    public Pair()
    {
        sequence = new ad();
    }

    public Pair(ItemSequence first)
    {
        sequence = new ad();
        sequence.a(first);
        this.first = first;
    }

    public Pair(ChoiceValue second)
    {
        sequence = new ad();
        sequence.a(second);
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
        sequence.encode(tag, ostream);
    }

    private static final Tag TAG = ad.e;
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
