/*
 * Parses a SEQUENCE of an OBJECT_IDENTIFIER and an OCTET_STRING, the form KeyValuePair writes,
 * into a new KeyValuePair. Each instance builds its own template, and KeyValuePair keeps one
 * shared instance.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

public class KeyValuePairDecoder implements ASN1Template
{

	private SEQUENCE.Template template;
	
	public KeyValuePairDecoder()
	{
		template = new SEQUENCE.Template();
		template.addElement( OBJECT_IDENTIFIER.getTemplate());
		template.addElement( OCTET_STRING.getTemplate() );
	}

	/**
	 * Only the universal SEQUENCE tag matches; a pair under another tag must go through
	 * decode(Tag, InputStream).
	 */
	@Override
	public boolean tagMatch( Tag tag ) 
	{
		return KeyValuePair.getDefaultTag().equals( tag );
	}

	@Override
	public ASN1Value decode( InputStream is ) throws InvalidBERException, IOException 
	{
		return decode( KeyValuePair.getDefaultTag(), is );
	}

	@Override
	public ASN1Value decode( Tag tag, InputStream inputstream ) throws InvalidBERException, IOException 
	{
		// Both elements are required by the template, so positions 0 and 1 are always present once
		// decoding succeeds.
		SEQUENCE tagged = ((SEQUENCE) template.decode( tag, inputstream ) );
		return new KeyValuePair( (OBJECT_IDENTIFIER) tagged.elementAt( 0 ), (OCTET_STRING) tagged.elementAt( 1 ) );
	}
}
