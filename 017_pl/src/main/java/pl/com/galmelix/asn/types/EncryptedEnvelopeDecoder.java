/*
 * Reads a SEQUENCE of an object identifier followed by any value and rebuilds an EncryptedEnvelope
 * from the two elements. Both matching and untagged decoding use the tag that EncryptedEnvelope
 * holds.
 */
package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class EncryptedEnvelopeDecoder
	implements ASN1Template
{
	private SEQUENCE.Template decoder;

	public EncryptedEnvelopeDecoder()
	{
		decoder = new SEQUENCE.Template();
		
		decoder.addElement(new OBJECT_IDENTIFIER.Template());
		decoder.addElement(new ANY.Template());
	}

	@Override
	public boolean tagMatch(Tag tag)
	{
		return (EncryptedEnvelope.tag).equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream)
		throws InvalidBERException, IOException
	{
		return decode(EncryptedEnvelope.tag, stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
		throws InvalidBERException, IOException
	{
		// The template fixes the element order, so element 0 is the OBJECT_IDENTIFIER and element
		// 1 the ANY, which is what the casts below rely on.
		SEQUENCE encoded = (SEQUENCE) (decoder).decode(tag, stream);
		
		return new EncryptedEnvelope((OBJECT_IDENTIFIER) 
			encoded.elementAt(0), (ANY) encoded.elementAt(1));
	}
}
