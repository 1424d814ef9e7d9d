package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.d.c.d;

public class Triple implements ASN1Value
{
    private d first;

    private d second;

    private d third;

    private SEQUENCE elements = new SEQUENCE();

    public d getThird()
    {
        return third;
    }

    public void setThird(d third)
    {
        this.third = third;
    }

    public d getFirst()
    {
        return first;
    }

    public void setFirst(d first)
    {
        this.first = first;
    }

    public d getSecond()
    {
        return second;
    }

    public void setSecond(d second)
    {
        this.second = second;
    }

    public Triple(d first, d second, d third)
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
    public void encode(OutputStream arg0) throws IOException
    {      
        this.encode(TAG,arg0);
    }

    @Override
    public void encode(Tag arg0, OutputStream arg1) throws IOException
    {      
        elements.encode(arg0,arg1);
    }
}
