/*
 * Decodes a SEQUENCE with an optional object identifier and an optional SEQUENCE OF
 * PolicyQualifierInfo into a ContentEntry; decode without a tag uses ContentEntry's SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.cert.policy.PolicyQualifierInfo;

public class ContentEntryDecoder implements ASN1Template {
	
	private SEQUENCE.Template encoded = new SEQUENCE.Template();
    
    public ContentEntryDecoder()
    {
    	encoded.addOptionalElement( OBJECT_IDENTIFIER.getTemplate() );
    	// The element order here must match the casts in decode: index 0 is the identifier and
    	// index 1 the inner sequence.
    	encoded.addOptionalElement(new SEQUENCE.OF_Template(PolicyQualifierInfo.getTemplate()));
    }    

	public boolean tagMatch(Tag tag)
	{
		return ContentEntry.tagValue().equals( tag );
	}

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException
	{
		return decode( ContentEntry.tagValue(), istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException
	{
		SEQUENCE seq = (SEQUENCE) encoded.decode(tag, istream);
		// If an optional element came back null, the ContentEntry constructor leaves it out of its
		// own encoding.
		return new ContentEntry(
				(OBJECT_IDENTIFIER)seq.elementAt(0),
				(SEQUENCE) seq.elementAt(1));
	}
}
