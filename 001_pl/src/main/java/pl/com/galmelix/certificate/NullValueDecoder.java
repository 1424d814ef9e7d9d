package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.af;

public class NullValueDecoder
    implements org.mozilla.jss.asn1.h
{
    public boolean a( af tag )
    {
        return NullValue.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return a( NullValue.tag(), istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return new NullValue();
    }
}
