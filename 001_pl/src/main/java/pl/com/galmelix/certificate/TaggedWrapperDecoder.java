/*
 * Decodes a SEQUENCE whose only element is an OCTET STRING and wraps that string in a
 * TaggedWrapper.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedWrapperDecoder
    implements org.mozilla.jss.asn1.ASN1Template
{
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public TaggedWrapperDecoder()
    {
        decoders.addElement( new OCTET_STRING.Template() );
    }

    public boolean tagMatch( Tag tag )
    {
        // Accepts only the SEQUENCE tag returned by TaggedWrapper.tag(), not the context tag 2
        // that TaggedWrapper.getTag reports.
        return TaggedWrapper.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return decode( TaggedWrapper.tag(), istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        SEQUENCE records = (SEQUENCE)decoders.decode( tag, istream );
        // The single mandatory element is at index 0, and the template decode above rejects input
        // that lacks it.
        return new TaggedWrapper( (OCTET_STRING)records.elementAt( 0 ) );
    }
}
