/*
 * Holds three AlgorithmIdentifier values and encodes them as a three-element SEQUENCE. The
 * constructor adds the identifiers to the sequence in the order first, second, third. The
 * one-argument encode delegates to the tagged encode with the universal SEQUENCE tag.
 * TripleDecoder builds instances through the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class Triple implements ASN1Value
{
    private AlgorithmIdentifier first;

    private AlgorithmIdentifier second;

    private AlgorithmIdentifier third;

    /**
     * Filled only in the constructor. The setters change the fields but not this sequence, so
     * encoding always writes the identifiers given at construction.
     */
    private SEQUENCE elements = new SEQUENCE();

    public AlgorithmIdentifier getThird()
    {
        return third;
    }

    public void setThird(AlgorithmIdentifier third)
    {
        this.third = third;
    }

    public AlgorithmIdentifier getFirst()
    {
        return first;
    }

    public void setFirst(AlgorithmIdentifier first)
    {
        this.first = first;
    }

    public AlgorithmIdentifier getSecond()
    {
        return second;
    }

    public void setSecond(AlgorithmIdentifier second)
    {
        this.second = second;
    }

    public Triple(AlgorithmIdentifier first, AlgorithmIdentifier second, AlgorithmIdentifier third)
    {
        this.first = first;
        this.second =  second;
        this.third = third;
        
        
        elements.addElement(first);
        elements.addElement(second);
        elements.addElement(third);
    }
    
    static Tag TAG = SEQUENCE.TAG;

    @Override
    public Tag getTag()
    {
        return TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {      
        // Routes the untagged form through the tagged encode so both paths write the same
        // elements.
        this.encode(TAG,ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException
    {      
        elements.encode(tag,ostream);
    }
}
