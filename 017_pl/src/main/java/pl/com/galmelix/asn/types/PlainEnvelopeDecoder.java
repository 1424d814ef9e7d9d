package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * Decodes a {@link PlainEnvelope}: the digest algorithm and the digest value (written from its
 * callers, as {@link EncryptedEnvelopeDecoder} decodes its envelope).
 */
public class PlainEnvelopeDecoder
	implements ASN1Template
{
	private SEQUENCE.Template decoder;

	public PlainEnvelopeDecoder()
	{
		decoder = new SEQUENCE.Template();
		
		// Order matters. decode reads element 0 as the algorithm and element 1 as the digest.
		decoder.addElement(AlgorithmIdentifier.getTemplate());
		decoder.addElement(OCTET_STRING.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag)
	{
		// Accepts only PlainEnvelope's own tag, so a plain SEQUENCE tag is refused.
		return (PlainEnvelope.tag).equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream)
		throws InvalidBERException, IOException
	{
		// Without an explicit tag, the envelope's own tag is assumed.
		return decode(PlainEnvelope.tag, stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
		throws InvalidBERException, IOException
	{
		// Passes the caller's tag through, so an implicitly tagged envelope decodes the same way.
		SEQUENCE encoded = (SEQUENCE) (decoder).decode(tag, stream);
		
		return new PlainEnvelope((AlgorithmIdentifier) 
			encoded.elementAt(0), (OCTET_STRING) encoded.elementAt(1));
	}
}
