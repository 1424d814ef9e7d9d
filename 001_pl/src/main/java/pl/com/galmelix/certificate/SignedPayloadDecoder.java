/*
 * Builds a SEQUENCE template for a SignedPayload. The template holds a SignedHeader, an
 * AlgorithmIdentifier, a BIT STRING and an optional explicitly tagged [0] SEQUENCE OF Certificate.
 * decode runs the template, takes the parts out by position, turns the tagged certificate list
 * into an array and builds the SignedPayload. SignedPayload's byte-array constructor depends on
 * this decoder.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SignedPayloadDecoder
    implements org.mozilla.jss.asn1.ASN1Template
{
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public SignedPayloadDecoder()
    {
        // This order fixes the indexes 0 to 3 read in decode and must match the order in which
        // SignedPayload.encode writes its elements.
        decoders.addElement( SignedHeader.getDecoder() );
        decoders.addElement( org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate() );
        decoders.addElement( org.mozilla.jss.asn1.BIT_STRING.getTemplate() );
        decoders.addOptionalElement( new EXPLICIT.Template( new Tag( 0L ),
            new SEQUENCE.OF_Template( org.mozilla.jss.pkix.cert.Certificate.getTemplate() ) ) );
    }

    public boolean tagMatch( Tag tag )
    {
        return SignedPayload.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return decode( SignedPayload.tag(), istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        SEQUENCE recs = (SEQUENCE)decoders.decode( tag, istream );
        SignedHeader header = (SignedHeader)recs.elementAt( 0 );
        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signer = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)recs.elementAt( 1 );
        String marker = XmlBase.getMarker();
        org.mozilla.jss.asn1.BIT_STRING extras = (org.mozilla.jss.asn1.BIT_STRING)recs.elementAt( 2 );
        // Stays null when the optional certificate list is absent, which SignedPayload's entry
        // accessors treat as zero entries when a marker is set.
        org.mozilla.jss.pkix.cert.Certificate entries[] = null;
        // the optional fourth element holds the entries
        if ( marker == null || recs.size() == 4 )
        {
            org.mozilla.jss.asn1.ASN1Value entriesTag = recs;
            if ( marker != null )
                entriesTag = recs.elementAt( 3 );
            SEQUENCE seq = (SEQUENCE)((EXPLICIT)entriesTag).getContent();
            if ( marker == null || seq != null )
            {
                // For example, a [0] list holding two certificates gives an array of length 2,
                // filled in list order.
                entries = new org.mozilla.jss.pkix.cert.Certificate[ seq.size() ];
                for ( int i = 0; i < seq.size(); i++ )
                    entries[ i ] = (org.mozilla.jss.pkix.cert.Certificate)seq.elementAt( i );
            }
        }
        return new SignedPayload( header, signer, extras, entries );
    }
}
