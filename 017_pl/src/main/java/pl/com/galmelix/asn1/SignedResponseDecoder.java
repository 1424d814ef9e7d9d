/*
 * Parses a SEQUENCE of a Credentials value and an optional EXPLICIT [0] SEQUENCE OF Extension into
 * a SignedResponse. Each instance builds its template from the Credentials decoder. decode unwraps
 * the tagged content before it reaches the constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Extension;

public class SignedResponseDecoder implements ASN1Template
{
	private SEQUENCE.Template template;
	
    public SignedResponseDecoder()
    {
        template = new SEQUENCE.Template();
        template.addElement( Credentials.getDecoder() );
        // new Tag(0) is the context-specific [0] tag.
        template.addOptionalElement( new EXPLICIT.Template( new Tag( 0 ), new SEQUENCE.OF_Template( new Extension.Template() ) ) );
    }
    
	@Override
	public boolean tagMatch( Tag tag )
	{
		return SignedResponse.getDefaultTag().equals( tag );
	}

	@Override
	public ASN1Value decode( InputStream is ) throws InvalidBERException, IOException	
	{
		return decode( SignedResponse.getDefaultTag(), is );
	}

	@Override
	public ASN1Value decode( Tag tag, InputStream is ) throws InvalidBERException, IOException 
	{
		SEQUENCE envelope = ((SEQUENCE) template.decode( tag, is ) );
		// The absent optional element decodes as null, which passes null items, so with flag 0
		// only the header is kept and getItemCount reports 0.
		EXPLICIT itemsField = (EXPLICIT) envelope.elementAt( 1 );
		if( null == itemsField )
			return new SignedResponse( (Credentials) envelope.elementAt( 0 ), null );
		// Passes the unwrapped SEQUENCE OF, not its EXPLICIT wrapper.
		return new SignedResponse( (Credentials) envelope.elementAt( 0 ), (SEQUENCE) itemsField.getContent()  ); 
	}
}
