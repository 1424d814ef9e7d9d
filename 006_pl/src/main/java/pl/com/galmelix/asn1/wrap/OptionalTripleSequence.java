/*
 * Assembles an ASN.1 SEQUENCE from up to three optional parts and keeps the parts for the getters.
 * Each part is wrapped in an explicit context tag [0], [1] or [2]. The sequence is fixed at
 * construction, and encoding writes it under SEQUENCE.TAG or under a tag the caller passes.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn1.codec.SingleSequence;

public class OptionalTripleSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public SingleSequence getFirst()
	{
		return first;
	}

	public ElementList getSecond()
	{
		return second;
	}

	public EnumSequence getThird()
	{
		return third;
	}

	private SEQUENCE sequence;

	private SingleSequence first;

	private ElementList second;

	private EnumSequence third;

	public OptionalTripleSequence(final SingleSequence pFirst, final ElementList pSecond, final EnumSequence pThird)
	{
		super();

		// Absent parts are skipped and their getters return null, so with all three null the
		// result is an empty SEQUENCE. For example, if only second and third are given, the
		// sequence holds [1] then [2].
		sequence = new SEQUENCE();
		if (pFirst != null) {
			first = pFirst;
			sequence.addElement(new EXPLICIT(new Tag(0L), pFirst));
		}
		if (pSecond != null) {
			second = pSecond;
			sequence.addElement(new EXPLICIT(new Tag(1L), pSecond));
		}
		if (pThird != null) {
			third = pThird;
			sequence.addElement(new EXPLICIT(new Tag(2L), pThird));
		}
	}

	@Override
	public Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(final OutputStream ostr) throws IOException {
		encode(tag, ostr);
	}

	@Override
	public void encode(final Tag pTag, final OutputStream ostr) throws IOException {
		sequence.encode(pTag, ostr);
	}

	static Tag tag = SEQUENCE.TAG;

	public static OptionalTripleFactory getFactory()
	{
		return factory;
	}

	private static OptionalTripleFactory factory = new OptionalTripleFactory();

}
