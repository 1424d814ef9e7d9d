package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.tb;

public class EncryptedEnvelope
	implements ASN1Value
{
	private dc encoder;

	private tb data;
	private e key;
	private static EncryptedEnvelopeDecoder DECODER = new EncryptedEnvelopeDecoder();
	static Tag tag;

	public EncryptedEnvelope(tb data, e key)
	{
		this.data = data;
		this.key = key;
		encoder = new dc();
		
		encoder.a(data);
		encoder.a(key);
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
		encode(tag, out);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream out)
		throws IOException
	{
		(encoder).a(implicitTag, out);
	}

	public static EncryptedEnvelopeDecoder getDecoder()
	{
		return DECODER;
	}

	static 
	{
		tag = dc.e;
	}
}
