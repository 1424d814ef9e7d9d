/*
 * Holds a header, an AlgorithmIdentifier, a BIT STRING and an optional certificate array. An
 * instance is built either directly from these parts or by decoding bytes through the shared
 * SignedPayloadDecoder. When it is built from bytes, the original encoding is kept so it can be
 * written back unchanged, and getValue wraps those bytes in an OCTET STRING. Encoding and the
 * entry accessors behave differently depending on whether XmlBase.getMarker() returns null.
 */
package pl.com.galmelix.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SignedPayload
    implements Payload
{
    /**
     * Set only by the byte-array constructor and stays null for objects built from parts.
     */
    private byte[] encoded = null;
    private SignedHeader header = null;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signer = null;
    private org.mozilla.jss.asn1.BIT_STRING extras = null;
    private org.mozilla.jss.pkix.cert.Certificate[] entries = null;

    public SignedPayload( SignedHeader header, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signer,
        org.mozilla.jss.asn1.BIT_STRING extras, org.mozilla.jss.pkix.cert.Certificate[] entries )
    {
        this.header = header;
        this.signer = signer;
        this.extras = extras;
        this.entries = entries;
    }

    public SignedPayload( OCTET_STRING element )
        throws InvalidBERException, IOException
    {
        // Takes the OCTET STRING content and decodes it as a complete SignedPayload encoding.
        this( element.toByteArray() );
    }

    public SignedPayload( byte[] data )
        throws InvalidBERException, IOException
    {
        encoded = data;
        // Decodes into a temporary instance and copies its fields, so this object ends up with
        // both the parsed parts and the original bytes.
        SignedPayload tmp = (SignedPayload)decoder()
            .decode( new ByteArrayInputStream( data ) );
        header = tmp.getHeader();
        signer = tmp.getSigner();
        extras = tmp.getExtras();
        entries = tmp.getEntries();
    }

    public Tag getTag()
    {
        return tag;
    }

    public OCTET_STRING getValue()
    {
        return new OCTET_STRING( encoded );
    }

    public void encode( Tag transform, OutputStream ostream )
        throws IOException
    {
        String marker = XmlBase.getMarker();
        // already encoded data is written out unchanged
        if ( marker != null && encoded != null )
        {
            ostream.write( encoded );
            return;
        }
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement( header );
        sequence.addElement( signer );
        // With no marker, only the header and the algorithm are written, so the extras and entries
        // are left out of the output.
        if ( marker != null )
        {
            sequence.addElement( extras );
            if ( entries != null )
            {
                SEQUENCE seq = new SEQUENCE();
                for ( org.mozilla.jss.pkix.cert.Certificate entry : entries )
                    seq.addElement( entry );
                // Entries go under explicit context tag 0, which matches the optional [0] SEQUENCE
                // OF Certificate that SignedPayloadDecoder expects as the fourth element.
                sequence.addElement( new EXPLICIT( new Tag( 0L ), seq ) );
            }
        }
        sequence.encode( transform, ostream );
    }

    public void encode( OutputStream ostream )
        throws IOException
    {
        encode( tag, ostream );
    }

    public OCTET_STRING getContent()
    {
        return null;
    }

    public SignedHeader getHeader()
    {
        return header;
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getSigner()
    {
        return signer;
    }

    public org.mozilla.jss.asn1.BIT_STRING getExtras()
    {
        return extras;
    }

    public int getEntryCount()
    {
        String marker = XmlBase.getMarker();
        // When a marker is set, a missing certificate array counts as zero entries.
        if ( marker != null && entries == null )
            return 0;
        return entries.length;
    }

    public org.mozilla.jss.pkix.cert.Certificate[] getEntries()
    {
        return entries;
    }

    public org.mozilla.jss.pkix.cert.Certificate getEntry( int i )
    {
        String marker = XmlBase.getMarker();
        // When a marker is set and there are no entries, any index gives null. Otherwise i must
        // run from 0 to getEntryCount() minus one.
        if ( marker != null && entries == null )
            return null;
        return entries[ i ];
    }

    public static SignedPayloadDecoder decoder()
    {
        return decoder;
    }

    static Tag tag()
    {
        return SignedPayload.tag;
    }

    private static final Tag tag = SEQUENCE.TAG;
    private static final SignedPayloadDecoder decoder =
        new SignedPayloadDecoder();
}
