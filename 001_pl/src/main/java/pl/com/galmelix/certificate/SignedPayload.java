package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class SignedPayload
    implements Payload
{
    private byte[] encoded = null;
    private SignedHeader header = null;
    private org.mozilla.jss.d.c.d signer = null;
    private org.mozilla.jss.asn1.k extras = null;
    private org.mozilla.jss.d.a.a[] entries = null;

    public SignedPayload( SignedHeader header, org.mozilla.jss.d.c.d signer,
        org.mozilla.jss.asn1.k extras, org.mozilla.jss.d.a.a[] entries )
    {
        this.header = header;
        this.signer = signer;
        this.extras = extras;
        this.entries = entries;
    }

    public SignedPayload( T element )
        throws InvalidBERException, IOException
    {
        this( element.a_4() );
    }

    public SignedPayload( byte[] data )
        throws InvalidBERException, IOException
    {
        encoded = data;
        SignedPayload tmp = (SignedPayload)decoder()
            .a( new ByteArrayInputStream( data ) );
        header = tmp.getHeader();
        signer = tmp.getSigner();
        extras = tmp.getExtras();
        entries = tmp.getEntries();
    }

    public af a_3()
    {
        return tag;
    }

    public void a( af transform, OutputStream ostream )
        throws IOException
    {
        String marker = XmlBase.getMarker();
        // already encoded data is written out unchanged
        if ( marker != null && encoded != null )
        {
            ostream.write( encoded );
            return;
        }
        aa sequence = new aa();
        sequence.a( header );
        sequence.a( signer );
        if ( marker != null )
        {
            sequence.a( extras );
            if ( entries != null )
            {
                aa seq = new aa();
                for ( org.mozilla.jss.d.a.a entry : entries )
                    seq.a( entry );
                sequence.a( new J( new af( 0L ), seq ) );
            }
        }
        sequence.a( transform, ostream );
    }

    public void a( OutputStream ostream )
        throws IOException
    {
        a( tag, ostream );
    }

    public T getContent()
    {
        return null;
    }

    public SignedHeader getHeader()
    {
        return header;
    }

    public org.mozilla.jss.d.c.d getSigner()
    {
        return signer;
    }

    public org.mozilla.jss.asn1.k getExtras()
    {
        return extras;
    }

    public int getEntryCount()
    {
        String marker = XmlBase.getMarker();
        if ( marker != null && entries == null )
            return 0;
        return entries.length;
    }

    public org.mozilla.jss.d.a.a[] getEntries()
    {
        return entries;
    }

    public org.mozilla.jss.d.a.a getEntry( int i )
    {
        String marker = XmlBase.getMarker();
        if ( marker != null && entries == null )
            return null;
        return entries[ i ];
    }

    public static SignedPayloadDecoder decoder()
    {
        return decoder;
    }

    static af tag()
    {
        return SignedPayload.tag;
    }

    private static final af tag = aa.d;
    private static final SignedPayloadDecoder decoder =
        new SignedPayloadDecoder();
}
