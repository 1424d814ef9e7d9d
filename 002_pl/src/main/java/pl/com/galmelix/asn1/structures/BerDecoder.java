package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class BerDecoder implements h
{
    private aa template = new aa();
    private static int counter;
    static 
    {
        if(getCounter() == 0)
            setCounter(59);
    }
    
    public BerDecoder()
    {
        template.a(ReasonCode.getTemplate());
        template.b(new L(new ai(0L), new ValueTemplate()));
    }

    @Override
    public boolean a(ai tag)
    {
        return DecodedEntry.getTag().equals(tag);
    }

    @Override
    public j a(InputStream inputstream)
        throws InvalidBERException, IOException
    {
        ai tag = DecodedEntry.getTag();
        return a(tag, inputstream);
    }

    @Override
    public j a(ai tag, InputStream inputstream)
        throws InvalidBERException, IOException
    {
        int i = getAlignment();
        ad sequence = (ad)template.a(tag, inputstream);
        ReasonCode reasoncode = (ReasonCode)sequence.a(0);
        j element = sequence.a(1);
        NameValuePair pair;
        try {
            if(false)
                throw (InvalidBERException) null;
            // The second element may arrive wrapped in an explicit tag
            if(i == 0 && element instanceof K)
                pair = (NameValuePair)((K)element).a_4();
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
