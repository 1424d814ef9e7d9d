package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;

public class KeyValuePairDecoder implements ASN1Template
{

	private SEQUENCE.Template template;
	
	public KeyValuePairDecoder()
	{
		template = new SEQUENCE.Template();
		template.addElement( tb.e());
		template.addElement( vb.d() );
	}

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
		SEQUENCE tagged = ((SEQUENCE) template.decode( tag, inputstream ) );
		return new KeyValuePair( (tb) tagged.elementAt( 0 ), (vb) tagged.elementAt( 1 ) );
	}
}
