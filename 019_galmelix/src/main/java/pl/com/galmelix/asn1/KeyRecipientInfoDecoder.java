/*
 * Decodes a SEQUENCE of an object identifier and an optional SEQUENCE OF RecipientEntry into a
 * KeyRecipientInfo. Each list element is decoded by RecipientEntryDecoder.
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

public class KeyRecipientInfoDecoder implements ASN1Template {
	
	private SEQUENCE.Template encoded = new SEQUENCE.Template();
    
    public KeyRecipientInfoDecoder()
    {
    	encoded.addElement( OBJECT_IDENTIFIER.getTemplate() );
        SEQUENCE.OF_Template seqof_1 = new SEQUENCE.OF_Template( 
                            RecipientEntry.getDecoder() );
        // Because this element is optional, a SEQUENCE holding only the identifier still decodes,
        // and decode then sees null at index 1.
        encoded.addOptionalElement( seqof_1 );
        
    }    

	public boolean tagMatch(Tag tag)
	{
		return KeyRecipientInfo.tagValue().equals( tag );
	}

	public ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException
	{
		return decode( KeyRecipientInfo.tagValue(), istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException
	{
		SEQUENCE seq = (SEQUENCE) encoded.decode(tag, istream);
		KeyRecipientInfo info;
		// The null check picks the constructor. With the list present, the result encodes both
		// elements; without it, only the identifier is encoded and getEntryArray returns an empty
		// array.
		if(seq.elementAt(1) != null)
		{
			info = new KeyRecipientInfo(
					(OBJECT_IDENTIFIER)seq.elementAt(0),
					(SEQUENCE) seq.elementAt(1));
			return info;
		}
		info = new KeyRecipientInfo((OBJECT_IDENTIFIER)seq.elementAt(0));
		return info;
	}
    
}
