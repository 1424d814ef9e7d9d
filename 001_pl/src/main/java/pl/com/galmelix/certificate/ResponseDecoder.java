/*
 * Decodes a SEQUENCE into a SignedList. It holds an explicitly tagged [0] version INTEGER with a
 * default, an optional [1] ANY, a mandatory SEQUENCE OF elements read by SequenceDecoder, and an
 * optional [2] SEQUENCE OF extensions. How the tagged fields are unwrapped depends on whether
 * XmlBase.getMarker() returns null, so the same bytes can decode differently under that setting.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class ResponseDecoder
        implements org.mozilla.jss.asn1.ASN1Template
{
    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public ResponseDecoder()
    {
        // The third argument is the default value the template supplies when the [0] element is
        // absent from the input.
        decoders.addElement( new EXPLICIT.Template( new Tag( 0L ),
            new INTEGER.Template() ),
            new EXPLICIT( new Tag( 0L ), new INTEGER( 0L ) ) );
        decoders.addOptionalElement( new EXPLICIT.Template( new Tag( 1L ),
            new org.mozilla.jss.asn1.ANY.Template() ) );
        decoders.addElement( new SEQUENCE.OF_Template( new SequenceDecoder() ) );
        decoders.addOptionalElement( new EXPLICIT.Template( new Tag( 2L ),
            new SEQUENCE.OF_Template( new org.mozilla.jss.pkix.cert.Extension.Template() ) ) );
    }

    public boolean tagMatch( Tag tag )
    {
        // Matching and the one-argument decode use the tag defined on SignedList, because this
        // decoder produces SignedList objects.
        return SignedList.tag.equals( tag );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( InputStream istream ) 
        throws InvalidBERException, IOException
    {
        return decode( SignedList.tag, istream );
    }

    public org.mozilla.jss.asn1.ASN1Value decode( Tag tag, InputStream istream ) 
        throws InvalidBERException, IOException
    {
        SEQUENCE records = (SEQUENCE)decoders.decode( tag, istream );
        String marker = XmlBase.getMarker();
        // version keeps this SignedList default only when a marker is set and the element at index
        // 0 is null.
        INTEGER version = SignedList.getDefaultVersion();
        EXPLICIT versionTag = (EXPLICIT)records.elementAt( 0 );
        // without a marker the tagged values are taken as they are
        if ( marker == null )
            version = (INTEGER)(org.mozilla.jss.asn1.ASN1Value)versionTag;
        else if ( versionTag != null )
            version = (INTEGER)versionTag.getContent();
        org.mozilla.jss.asn1.ANY data = null;
        EXPLICIT dataTag = (EXPLICIT)records.elementAt( 1 );
        if ( marker == null )
            data = (org.mozilla.jss.asn1.ANY)(org.mozilla.jss.asn1.ASN1Value)dataTag;
        else if ( dataTag != null )
            data = (org.mozilla.jss.asn1.ANY)dataTag.getContent();
        SEQUENCE extras = null;
        EXPLICIT extrasTag = (EXPLICIT)records.elementAt( 3 );
        if ( marker == null )
            extras = (SEQUENCE)(org.mozilla.jss.asn1.ASN1Value)extrasTag;
        else if ( extrasTag != null )
            extras = (SEQUENCE)extrasTag.getContent();
        // With no marker the extensions are always dropped, whatever was decoded above.
        if ( marker == null )
            extras = null;
        // Index 2 is the mandatory SEQUENCE OF read by SequenceDecoder, and it is passed through
        // as is.
        SEQUENCE signers = (SEQUENCE)records.elementAt( 2 );
        return new SignedList( version, data, signers, extras );
    }
}
