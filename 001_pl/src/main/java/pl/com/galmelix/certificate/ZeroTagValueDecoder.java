/*
 * Decodes a ZeroTagValue by reading one whole element from the stream and returning a new
 * ZeroTagValue.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ZeroTagValueDecoder
    implements org.mozilla.jss.asn1.ASN1Template
{
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ZeroTagValueDecoder()
    {
        decoders.addElement( new NULL.Template() );
    }

    public boolean tagMatch( Tag tag )
    {
        return ZeroTagValue.tag().equals( tag );
    }

    /**
     * The one-argument form passes ZeroTagValue's SEQUENCE tag, and the two-argument form does not
     * check it.
     */
    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream )
        throws InvalidBERException, IOException
    {
        return decode( ZeroTagValue.tag(), istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream )
        throws InvalidBERException, IOException
    {
        // Reading through the ANY template moves past exactly one encoded element, whatever its
        // tag or content.
        org.mozilla.jss.asn1.ANY.getTemplate().decode( istream );
        return new ZeroTagValue(); 
    }
}
