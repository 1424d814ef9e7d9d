/*
 * Decodes a Pair by reading a SEQUENCE whose two optional elements are an ItemSequence and a
 * ChoiceValue, in that order. The template returns a SEQUENCE with a null slot for each element
 * left out, and decode picks the Pair constructor that matches which slots are filled.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairDecoder
    implements ASN1Template
{
    private SEQUENCE.Template registry;

    public PairDecoder()
    {
        // Both elements are optional, so an empty SEQUENCE decodes to a Pair with no parts.
        registry = new SEQUENCE.Template();
        registry.addOptionalElement(ItemSequence.getDecoder());
        registry.addOptionalElement(ChoiceValue.getDecoder());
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
        SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
        // For example, input that holds only a ChoiceValue leaves slot 0 null and slot 1 set, so
        // the else-if branch builds Pair(ChoiceValue).
        if(sequence.elementAt(0) != null)
        {
            if(sequence.elementAt(1) != null)
            {
                    return new Pair((ItemSequence)sequence.elementAt(0), (ChoiceValue)sequence.elementAt(1));
            }
            else
            {
                    return new Pair((ItemSequence)sequence.elementAt(0));
            }
        }
        else if(sequence.elementAt(1) != null)
        {
                return new Pair((ChoiceValue)sequence.elementAt(1));
        }
        else return new Pair();
    }

}
