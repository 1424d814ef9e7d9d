package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Unlike the other three-part wrapper, all three values may be null, which gives an empty
 * sequence.
 */
public class OptionalTripleSequence
	implements org.mozilla.jss.asn1.j
{

	public FirstItem getFirst()
	{
		return first;
	}

	public ElementList getSecond()
	{
		return second;
	}

	public ThirdItem getThird()
	{
		return third;
	}

	private ad sequence;

	private FirstItem first;

	private ElementList second;

	private ThirdItem third;

	public OptionalTripleSequence(final FirstItem pFirst, final ElementList pSecond, final ThirdItem pThird)
	{
		super();

		sequence = new ad();
		if (pFirst != null) {
			first = pFirst;
			// Tags 0, 1 and 2 stay tied to position, so a missing first value still leaves the
			// second under tag 1.
			sequence.a(new K(new ai(0L), pFirst));
		}
		if (pSecond != null) {
			second = pSecond;
			sequence.a(new K(new ai(1L), pSecond));
		}
		if (pThird != null) {
			third = pThird;
			sequence.a(new K(new ai(2L), pThird));
		}
	}

	@Override
	public ai a_3()
	{
		return tag;
	}

	@Override
	public void a(final OutputStream ostr) throws IOException {
		a(tag, ostr);
	}

	@Override
	public void a(final ai pTag, final OutputStream ostr) throws IOException {
		sequence.a(pTag, ostr);
	}

	static ai tag = ad.d;

	public static OptionalTripleFactory getFactory()
	{
		return factory;
	}

	private static OptionalTripleFactory factory = new OptionalTripleFactory();

}
