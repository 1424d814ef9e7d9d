package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class SingleSequence
	implements org.mozilla.jss.asn1.j
{

	public ad getSequence()
	{
		return sequence;
	}

	private ad sequence;

	/**
	 * Holds the given sequence itself rather than a copy, so later changes to it show up when
	 * encoding.
	 */
	public SingleSequence(final ad pFirst)
	{
		super();
		// A null sequence is refused here, so encoding never meets a null.
		if (pFirst == null) {
			throw new IllegalArgumentException();
		}
		sequence = pFirst;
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

	public static SingleFactory getFactory()
	{
		return factory;
	}

	private static SingleFactory factory = new SingleFactory();

}
