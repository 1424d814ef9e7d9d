package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.N;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;

public class ResponseDecoder
        implements org.mozilla.jss.asn1.h
{
    private X decoders = new X();

    public ResponseDecoder()
    {
        decoders.a( new K( new af( 0L ),
            new N() ),
            new J( new af( 0L ), new ar( 0L ) ) );
        decoders.b( new K( new af( 1L ),
            new org.mozilla.jss.asn1.f() ) );
        decoders.a( new W( new SequenceDecoder() ) );
        decoders.b( new K( new af( 2L ),
            new W( new org.mozilla.jss.d.a.i() ) ) );
    }

    public boolean a( af tag )
    {
        return SignedList.tag.equals( tag );
    }

    public org.mozilla.jss.asn1.j a( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return a( SignedList.tag, istream );
    }

    public org.mozilla.jss.asn1.j a( af tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        aa records = (aa)decoders.a( tag, istream );
        String marker = XmlBase.getMarker();
        ar version = SignedList.getDefaultVersion();
        J versionTag = (J)records.a( 0 );
        // without a marker the tagged values are taken as they are
        if ( marker == null )
            version = (ar)(org.mozilla.jss.asn1.j)versionTag;
        else if ( versionTag != null )
            version = (ar)versionTag.a_4();
        org.mozilla.jss.asn1.e data = null;
        J dataTag = (J)records.a( 1 );
        if ( marker == null )
            data = (org.mozilla.jss.asn1.e)(org.mozilla.jss.asn1.j)dataTag;
        else if ( dataTag != null )
            data = (org.mozilla.jss.asn1.e)dataTag.a_4();
        aa extras = null;
        J extrasTag = (J)records.a( 3 );
        if ( marker == null )
            extras = (aa)(org.mozilla.jss.asn1.j)extrasTag;
        else if ( extrasTag != null )
            extras = (aa)extrasTag.a_4();
        if ( marker == null )
            extras = null;
        aa signers = (aa)records.a( 2 );
        return new SignedList( version, data, signers, extras );
    }
}
