/*
 * Wraps an object identifier and an ANY value as a two-element SEQUENCE and encodes through that
 * sequence. The SEQUENCE tag is used unless the caller passes an implicit tag.
 */
package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class EncryptedEnvelope
	implements ASN1Value
{
	private SEQUENCE encoder;

	private OBJECT_IDENTIFIER data;
	private ANY key;
	/**
	 * This is constructed before the static block assigns tag, so the decoder's constructor must
	 * not read EncryptedEnvelope.tag.
	 */
	private static EncryptedEnvelopeDecoder DECODER = new EncryptedEnvelopeDecoder();
	static Tag tag;

	public EncryptedEnvelope(OBJECT_IDENTIFIER data, ANY key)
	{
		this.data = data;
		this.key = key;
		encoder = new SEQUENCE();
		
		encoder.addElement(data);
		encoder.addElement(key);
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(OutputStream out)
		throws IOException
	{
		// Encoding without a tag is the tagged form with the SEQUENCE tag held in tag.
		encode(tag, out);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream out)
		throws IOException
	{
		(encoder).encode(implicitTag, out);
	}

	public static EncryptedEnvelopeDecoder getDecoder()
	{
		return DECODER;
	}

	static 
	{
		tag = SEQUENCE.TAG;
	}
}
