package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class SignedPayloadDecoder
    implements org.mozilla.jss.asn1.h
{
    private X decoders = new X();

    public SignedPayloadDecoder()
    {
        decoders.a( SignedHeader.decoder() );
        decoders.a( org.mozilla.jss.d.c.d.c() );
        decoders.a( org.mozilla.jss.asn1.k.f() );
        decoders.b( new K( new af( 0L ),
            new W( org.mozilla.jss.d.a.a.f() ) ) );
    }

    public boolean a( af tag )
    {
        return SignedPayload.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return a( SignedPayload.tag(), istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        aa recs = (aa)decoders.a( tag, istream );
        SignedHeader header = (SignedHeader)recs.a( 0 );
        org.mozilla.jss.d.c.d signer = (org.mozilla.jss.d.c.d)recs.a( 1 );
        String marker = XmlBase.getMarker();
        org.mozilla.jss.asn1.k extras = (org.mozilla.jss.asn1.k)recs.a( 2 );
        org.mozilla.jss.d.a.a entries[] = null;
        // the optional fourth element holds the entries
        if ( marker == null || recs.a_4() == 4 )
        {
            org.mozilla.jss.asn1.j entriesTag = recs;
            if ( marker != null )
                entriesTag = recs.a( 3 );
            aa seq = (aa)((J)entriesTag).a_4();
            if ( marker == null || seq != null )
            {
                entries = new org.mozilla.jss.d.a.a[ seq.a_4() ];
                for ( int i = 0; i < seq.a_4(); i++ )
                    entries[ i ] = (org.mozilla.jss.d.a.a)seq.a( i );
            }
        }
        return new SignedPayload( header, signer, extras, entries );
    }
}
