package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

public class ProtocolMessageDecoder
    implements org.mozilla.jss.asn1.h
{
    private X decoders = new X();

    public ProtocolMessageDecoder()
    {
        decoders.a( org.mozilla.jss.d.c.d.c() );
        decoders.a( T.d() );
        decoders.a( T.d() );
        decoders.a( ar.d() );
    }

    public boolean a( af tag )
    {
        return ProtocolMessage.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return a( ProtocolMessage.tag(), istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream )
        throws InvalidBERException, IOException
    {
        aa recs = (aa)decoders.a( tag, istream );
        return new ProtocolMessage(
            (org.mozilla.jss.d.c.d)recs.a( 0 ),
            (T)recs.a( 1 ),
            (T)recs.a( 2 ),
            (ar)recs.a( 3 ) );
    }
}
