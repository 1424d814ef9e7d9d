package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.hb;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.vb;

public class ChoiceDecoder
	implements ASN1Template
{
	private ib decoder;

	public ChoiceDecoder()
	{
		decoder = new ib();

		decoder.a(vb.d());
		decoder.a(PlainEnvelope.getDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag)
	{
		return (decoder).a(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputstream)
		throws IOException, InvalidBERException
	{
		return ((hb) (decoder).a(inputstream)).a_4();
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
		throws IOException, InvalidBERException
	{
		return decode(stream);
	}
}
