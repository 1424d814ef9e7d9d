/*
 * Wraps a caller-supplied SEQUENCE that must not be null and encodes it unchanged except for the
 * outer tag, which is SEQUENCE.TAG unless the caller passes another.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class RequiredSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public SEQUENCE getSequence()
	{
		return sequence;
	}

	private SEQUENCE sequence;

	public RequiredSequence(final SEQUENCE pFirst)
	{
		super();
		if (pFirst == null) {
			throw new IllegalArgumentException();
		}
		// The sequence is stored by reference, so any later changes the caller makes to it appear
		// in the encoding.
		sequence = pFirst;
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(final OutputStream ostr) throws IOException
	{
		encode(tag, ostr);
	}

	@Override
	public void encode(final Tag pTag, final OutputStream ostr) throws IOException
	{
		sequence.encode(pTag, ostr);
	}

	static Tag tag = SEQUENCE.TAG;

	public static Trailer getFactory()
	{
		return factory;
	}

	private static Trailer factory = new Trailer();

}
