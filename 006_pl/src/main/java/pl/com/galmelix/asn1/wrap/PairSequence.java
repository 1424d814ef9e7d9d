/*
 * Pairs a ChoiceWrapper with an optional ExtendedSequence in one ASN.1 SEQUENCE that is built at
 * construction, and keeps both for the getters; encoding writes that sequence.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class PairSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public ChoiceWrapper getFirst()
	{
		return first;
	}

	public ExtendedSequence getSecond()
	{
		return second;
	}

	private SEQUENCE sequence;
	private ChoiceWrapper first;
	private ExtendedSequence second;

	public PairSequence(final ChoiceWrapper pChoice, final ExtendedSequence pSequence)
	{
		super();
		first = pChoice;
		second = pSequence;
		sequence = new SEQUENCE();
        sequence.addElement(pChoice);
        // No context tags are added, so the two elements are told apart by position alone. Without
        // the second value, the sequence holds only the choice.
        if (pSequence != null) {
        	sequence.addElement(pSequence);
        }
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

	public static PairSequenceFactory getFactory()
	{
		return factory;
	}

	private static PairSequenceFactory factory = new PairSequenceFactory();

}
