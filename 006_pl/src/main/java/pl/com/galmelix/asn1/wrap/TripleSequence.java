/*
 * Builds an ASN.1 SEQUENCE from up to three SEQUENCE parts, wrapping each present part in an
 * explicit context tag [0], [1] or [2]. Encoding writes it under SEQUENCE.TAG or under a tag the
 * caller passes. Only the assembled sequence is exposed.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TripleSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public SEQUENCE getSequence()
	{
		return sequence;
	}

	private SEQUENCE sequence;

	private SEQUENCE first;

	private SEQUENCE second;

	private SEQUENCE third;

    public TripleSequence(final SEQUENCE pFirst, final SEQUENCE pSecond, final SEQUENCE pThird)
    {
        super();

        // At least one part must be given, so the result is never an empty SEQUENCE.
        if (pFirst == null && pSecond == null && pThird == null) {
            throw new IllegalArgumentException();
        }

        // Each part keeps its slot tag even when earlier parts are missing: given only pSecond and
        // pThird, the sequence holds [1] then [2].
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

	public static TripleSequenceFactory getFactory()
	{
		return factory;
	}

	private static TripleSequenceFactory factory = new TripleSequenceFactory();

}
