package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Wraps up to three optional values, each under a context tag of 0, 1 or 2, in one sequence.
 */
public class TripleSequence
	implements org.mozilla.jss.asn1.j
{

	public ad getSequence()
	{
		return sequence;
	}

	private ad sequence;

	private ad first;

	private ad second;

	private ad third;

    public TripleSequence(final ad pFirst, final ad pSecond, final ad pThird)
    {
        super();

        // At least one value must be given, so the sequence is never empty.
        if (pFirst == null && pSecond == null && pThird == null) {
            throw new IllegalArgumentException();
        }

        sequence = new ad();
        if (pFirst != null) {
            first = pFirst;
            // Elements are added in fixed order 0, 1, 2; an absent value leaves a gap in the
            // numbering rather than shifting the later tags.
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

	public static Header getFactory()
	{
		return factory;
	}

	private static Header factory = new Header();

}
