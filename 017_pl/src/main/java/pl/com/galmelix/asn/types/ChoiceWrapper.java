/*
 * Holds one of two alternatives, an OCTET STRING kept as encrypted or a PlainEnvelope, chosen by
 * the given object's tag, and passes tag lookup and encoding to whichever one is set. The static
 * mode field is 0 unless assigned and steers both the constructor and getDelegate.
 */
package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.OCTET_STRING;

public class ChoiceWrapper
	implements ASN1Value
{
	private OCTET_STRING encrypted;
	private PlainEnvelope plain;

	private static final ChoiceDecoder DECODER = new ChoiceDecoder();
	
	/**
	 * With mode 0, an OCTET STRING tag fills encrypted, and a SEQUENCE tag fills plain. In that
	 * case the object must be a PlainEnvelope, or the cast throws ClassCastException. Any other
	 * tag ends in IllegalArgumentException.
	 */
	public ChoiceWrapper(ASN1Value object)
	{
		int currentMode = mode;
		boolean compareInstances = object.getTag().equals(OCTET_STRING.TAG);
		if (currentMode == 0)
		{
			if (compareInstances)
			{
				encrypted = (OCTET_STRING) object;

				if (currentMode == 0)	return;
			}

			compareInstances = object.getTag().equals(SEQUENCE.TAG);
		}

		if (compareInstances)
		{
			plain = (PlainEnvelope) object;

			if (currentMode == 0)	return;
		}

		throw new IllegalArgumentException();
	}

	@Override
	public Tag getTag()
	{
		return (getDelegate()).getTag();
	}

	public ASN1Value getDelegate()
	{
		// With mode 0, a wrapper built from a SEQUENCE has encrypted left null, so plain is
		// returned.
		if ((mode == 0) && (encrypted != null))
			return encrypted;
		else
			return plain;
	}

	@Override
	public void encode(OutputStream stream)
		throws IOException
	{
		(getDelegate()).encode(stream);
	}

	@Override
	public void encode(Tag implicitTag, OutputStream stream)
		throws IOException
	{
		encode(stream);
	}

	public static ChoiceDecoder getDecoder()
	{
		return DECODER;
	}

	public static int mode;
}
