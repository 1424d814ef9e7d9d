package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class TaggedWrapperDecoder
    implements org.mozilla.jss.asn1.h
{
    private X decoders = new X();

    public TaggedWrapperDecoder()
    {
        decoders.a( new U() );
    }

    public boolean a( af tag )
    {
        return TaggedWrapper.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return a( TaggedWrapper.tag(), istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        aa records = (aa)decoders.a( tag, istream );
        return new TaggedWrapper( (T)records.a( 0 ) );
    }
}
