package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.vb;

public class PlainEnvelope
	implements ASN1Value
{
	private dc encoder;

	private org.mozilla.jss.d.c.b data;
	private vb type;
	static Tag tag = dc.e;
	private static PlainEnvelopeDecoder DECODER = new PlainEnvelopeDecoder();

	public PlainEnvelope(org.mozilla.jss.d.c.b data, vb type)
	{
		encoder = new dc();
		
		encoder.a(data);
		this.data = data;
		
		encoder.a(type);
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
		(encoder).a(identifier, stream);
	}

	public static PlainEnvelopeDecoder getDecoder()
	{
		return DECODER;
	}
}
