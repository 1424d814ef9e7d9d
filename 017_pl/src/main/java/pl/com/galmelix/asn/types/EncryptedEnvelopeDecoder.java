package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.ub;

public class EncryptedEnvelopeDecoder
	implements ASN1Template
{
	private ac decoder;

	public EncryptedEnvelopeDecoder()
	{
		decoder = new ac();
		
		decoder.a(new ub());
		decoder.a(new f());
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
		dc encoded = (dc) (decoder).a(tag, stream);
		
		return new EncryptedEnvelope((tb) 
			encoded.a(0), (e) encoded.a(1));
	}
}
