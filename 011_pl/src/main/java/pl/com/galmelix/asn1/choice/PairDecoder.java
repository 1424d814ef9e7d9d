package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;

public class PairDecoder
    implements ASN1Template
{
    private aa registry;

    public PairDecoder()
    {
        registry = new aa();
        registry.b(ItemSequence.getDecoder());
        registry.b(ChoiceValue.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return Pair.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
        throws InvalidBERException, IOException
    {
        return decode(Pair.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream)
        throws InvalidBERException, IOException
    {
        ad sequence = (ad)registry.a(tag, istream);
        if(sequence.a(0) != null)
        {
            if(sequence.a(1) != null)
            {
                    return new Pair((ItemSequence)sequence.a(0), (ChoiceValue)sequence.a(1));
            }
            else
            {
                    return new Pair((ItemSequence)sequence.a(0));
            }
        }
        else if(sequence.a(1) != null)
        {
                return new Pair((ChoiceValue)sequence.a(1));
        }
        else return new Pair();
    }

}
