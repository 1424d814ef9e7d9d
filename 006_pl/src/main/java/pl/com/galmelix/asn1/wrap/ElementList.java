package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ElementList
	implements org.mozilla.jss.asn1.j
{

	public ad getSequence()
	{
		return sequence;
	}

	private ad sequence;

	public Element[] getElements()
	{
		// The element count is read from the sequence on every pass; each entry is cast to Element
		// and fails at run time if it is some other type.
		final Element[] result = new Element[sequence.a_4()];
		for (int i = 0; i < sequence.a_4(); i += 1)
			result[i] = (Element)sequence.a(i);
		return result;
	}

	/**
	 * The sequence is stored without a null check, so a null here fails on first use.
	 */
	public ElementList(final ad pSequence)
	{
		super();
		sequence = pSequence;
	}

	@Override
	public ai a_3()
	{
		return tag;
	}

	@Override
	public void a(final OutputStream ostr) throws IOException
	{
		a(tag, ostr);
	}

	@Override
	public void a(final ai pTag, final OutputStream ostr) throws IOException
	{
		sequence.a(pTag, ostr);
	}

	static ai tag = ad.d;

	public static ElementListFactory getFactory()
	{
		return factory;
	}

	private static ElementListFactory factory = new ElementListFactory();

}
