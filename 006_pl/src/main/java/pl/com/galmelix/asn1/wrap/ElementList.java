package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class ElementList
	implements org.mozilla.jss.asn1.ASN1Value
{

	public SEQUENCE getSequence()
	{
		return sequence;
	}

	private SEQUENCE sequence;

	public PairSequence2[] getElements()
	{
		// The element count is read from the sequence on every pass; each entry is cast to PairSequence2
		// and fails at run time if it is some other type.
		final PairSequence2[] result = new PairSequence2[sequence.size()];
		for (int i = 0; i < sequence.size(); i += 1)
			result[i] = (PairSequence2)sequence.elementAt(i);
		return result;
	}

	/**
	 * The sequence is stored without a null check, so a null here fails on first use.
	 */
	public ElementList(final SEQUENCE pSequence)
	{
		super();
		sequence = pSequence;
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

	public static ElementListFactory getFactory()
	{
		return factory;
	}

	private static ElementListFactory factory = new ElementListFactory();

}
