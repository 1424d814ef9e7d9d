/*
 * Decodes a ProtocolMessage from a SEQUENCE that holds an AlgorithmIdentifier, two OCTET STRINGs
 * and an INTEGER. The constructor builds the SEQUENCE template once. decode runs that template and
 * passes the four decoded elements to the ProtocolMessage constructor in the same order.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class ProtocolMessageDecoder
    implements org.mozilla.jss.asn1.ASN1Template
{
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ProtocolMessageDecoder()
    {
        // The element order here must match the elementAt indexes used in decode and the order in
        // which ProtocolMessage adds its items for encoding.
        decoders.addElement( org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate() );
        decoders.addElement( OCTET_STRING.getTemplate() );
        decoders.addElement( OCTET_STRING.getTemplate() );
        decoders.addElement( INTEGER.getTemplate() );
    }

    public boolean tagMatch( Tag tag )
    {
        return ProtocolMessage.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return decode( ProtocolMessage.tag(), istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream )
        throws InvalidBERException, IOException
    {
        // All four elements are mandatory in the template, so indexes 0 through 3 are present
        // after a successful decode.
        SEQUENCE recs = (SEQUENCE)decoders.decode( tag, istream );
        return new ProtocolMessage(
            (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)recs.elementAt( 0 ),
            (OCTET_STRING)recs.elementAt( 1 ),
            (OCTET_STRING)recs.elementAt( 2 ),
            (INTEGER)recs.elementAt( 3 ) );
    }
}
