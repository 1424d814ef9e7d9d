package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class RequiredSequence
	implements org.mozilla.jss.asn1.j
{

	public ad getSequence()
	{
		return sequence;
	}

	private ad sequence;

	/**
	 * Keeps the caller's sequence as is; changes made to it afterwards are written out too.
	 */
	public RequiredSequence(final ad pFirst)
	{
		super();
		// Null is rejected up front because every encode call goes through this sequence.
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

	public static Trailer getFactory()
	{
		return factory;
	}

	private static Trailer factory = new Trailer();

}
