/*
 * Decodes a NullValue by reading and discarding one complete element, then returning a new
 * NullValue.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

public class NullValueDecoder
    implements org.mozilla.jss.asn1.ASN1Template
{
    public boolean tagMatch( Tag tag )
    {
        return NullValue.tag().equals( tag );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return decode( NullValue.tag(), istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        // The element goes through the ANY template only to move the stream forward. Neither its
        // content nor the passed tag is checked.
        org.mozilla.jss.asn1.ANY.getTemplate().decode( istream );
        return new NullValue();
    }
}
