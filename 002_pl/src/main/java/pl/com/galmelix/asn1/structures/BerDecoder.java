/*
 * Decodes a BER SEQUENCE of a ReasonCode followed by an optional [0] explicitly tagged value into
 * a DecodedEntry. The constructor builds the element template. tagMatch and the one-argument
 * decode fall back to DecodedEntry's default tag, and the two-argument decode splits the parsed
 * sequence. A static counter set at class load drives getAlignment, which this class, ItemList and
 * PairHolder consult to pick branches.
 */
package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class BerDecoder implements ASN1Template
{
    /**
     * Filled once per instance in the constructor; the order of elements fixes the indexes decode
     * reads: 0 for the reason code and 1 for the tagged value.
     */
    private SEQUENCE.Template template = new SEQUENCE.Template();
    private static int counter;
    static 
    {
        // counter has no initializer, so it is 0 here and becomes 59, which makes getAlignment
        // return 0.
        if(getCounter() == 0)
            setCounter(59);
    }
    
    public BerDecoder()
    {
        template.addElement(ReasonCode.getTemplate());
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ValueTemplate()));
    }

    @Override
    public boolean tagMatch(Tag tag)
    {
        return DecodedEntry.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream inputstream)
        throws InvalidBERException, IOException
    {
        Tag tag = DecodedEntry.getDefaultTag();
        return decode(tag, inputstream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputstream)
        throws InvalidBERException, IOException
    {
        // With counter at 59, i is 0, so a value still wrapped in EXPLICIT is unwrapped before the
        // cast.
        int i = getAlignment();
        SEQUENCE sequence = (SEQUENCE)template.decode(tag, inputstream);
        ReasonCode reasoncode = (ReasonCode)sequence.elementAt(0);
        ASN1Value element = sequence.elementAt(1);
        NameValuePair pair;
        try {
            if(false)
                throw (InvalidBERException) null;
            // The second element may arrive wrapped in an explicit tag
            if(i == 0 && element instanceof EXPLICIT)
                pair = (NameValuePair)((EXPLICIT)element).getContent();
            else
                pair = (NameValuePair)element;
        } catch(InvalidBERException berexcept) { throw passThrough(berexcept); }
        return new DecodedEntry(reasoncode, pair);
    }

    public static void setCounter(int i)
    {
        counter = i;
    }

    public static int getCounter()
    {
        return counter;
    }

    /**
     * Returns 42 only while counter is 0; after class load it returns 0 unless setCounter(0) is
     * called.
     */
    public static int getAlignment()
    {
        if(getCounter() == 0)
            return 42;
        return 0;
    }

    private static InvalidBERException passThrough(InvalidBERException invalidberexception)
    {
        return invalidberexception;
    }
}
