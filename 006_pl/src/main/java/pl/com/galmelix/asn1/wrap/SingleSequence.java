/*
 * Holds a single SEQUENCE given at construction and encodes it as is, letting the caller replace
 * only the outer tag; SEQUENCE.TAG is used by default.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SingleSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public SEQUENCE getSequence()
	{
		return sequence;
	}

	private SEQUENCE sequence;

	public SingleSequence(final SEQUENCE pFirst)
	{
		super();
		// Null is refused here so that getSequence and encode never meet a missing sequence.
		if (pFirst == null) {
			throw new IllegalArgumentException();
		}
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

	public static SingleSequenceFactory getFactory()
	{
		return factory;
	}

	private static SingleSequenceFactory factory = new SingleSequenceFactory();

}
