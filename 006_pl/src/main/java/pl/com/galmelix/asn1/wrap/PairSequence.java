package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class PairSequence
	implements org.mozilla.jss.asn1.j
{

	public ChoiceWrapper getFirst()
	{
		return first;
	}

	public ExtendedSequence getSecond()
	{
		return second;
	}

	private ad sequence;
	private ChoiceWrapper first;
	private ExtendedSequence second;

	public PairSequence(final ChoiceWrapper pChoice, final ExtendedSequence pSequence)
	{
		super();
		first = pChoice;
		second = pSequence;
		sequence = new ad();
        // The choice is always the first element and is added even if null; the second is appended
        // only when present.
        sequence.a(pChoice);
        if (pSequence != null) {
        	sequence.a(pSequence);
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

	public static PairFactory getFactory()
	{
		return factory;
	}

	private static PairFactory factory = new PairFactory();

}
