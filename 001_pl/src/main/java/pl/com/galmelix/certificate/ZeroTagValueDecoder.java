package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Q;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.af;

public class ZeroTagValueDecoder
    implements org.mozilla.jss.asn1.h
{
    private X decoders = new X();

    public ZeroTagValueDecoder()
    {
        decoders.a( new Q() );
    }

    public boolean a( af tag )
    {
        return ZeroTagValue.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream )
        throws InvalidBERException, IOException
    {
        return a( ZeroTagValue.tag(), istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream )
        throws InvalidBERException, IOException
    {
        return new ZeroTagValue(); 
    }
}
