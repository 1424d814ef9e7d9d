/*
 * Pairs an AlgorithmIdentifier with an OCTET_STRING as a two-element SEQUENCE, encoded in that
 * order. The SEQUENCE tag is the default, and a tag given by the caller replaces it.
 */
package pl.com.galmelix.asn.types;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;

public class PlainEnvelope
	implements ASN1Value
{
	private SEQUENCE encoder;

	private AlgorithmIdentifier data;
	private OCTET_STRING type;
	/**
	 * Declared before DECODER, so tag is already set when the decoder is built during class
	 * initialisation.
	 */
	static Tag tag = SEQUENCE.TAG;
	private static PlainEnvelopeDecoder DECODER = new PlainEnvelopeDecoder();

	public PlainEnvelope(AlgorithmIdentifier data, OCTET_STRING type)
	{
		encoder = new SEQUENCE();
		
		encoder.addElement(data);
		this.data = data;
		
		encoder.addElement(type);
		this.type = type;
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(OutputStream stream)
		throws IOException
	{
		encode(tag, stream);
	}

	@Override
	public void encode(Tag identifier, OutputStream stream)
		throws IOException
	{
		(encoder).encode(identifier, stream);
	}

	public static PlainEnvelopeDecoder getDecoder()
	{
		return DECODER;
	}
}
