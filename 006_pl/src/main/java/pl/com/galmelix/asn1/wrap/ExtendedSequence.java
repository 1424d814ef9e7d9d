/*
 * Builds an ASN.1 SEQUENCE at construction from a Name, a UTCTime and an optional INTEGER, in that
 * order, and keeps the three parts for the getters. Encoding writes that prebuilt sequence under
 * SEQUENCE.TAG by default, or under a tag the caller passes.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

public class ExtendedSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

	public UTCTime getAttributes()
	{
		return attributes;
	}

	public org.mozilla.jss.pkix.primitive.Name getContext()
	{
		return context;
	}

	public INTEGER getExtension()
	{
		return extension;
	}

	private SEQUENCE sequence;
	private org.mozilla.jss.pkix.primitive.Name context;
	private UTCTime attributes;
	private INTEGER extension;

	public ExtendedSequence(final org.mozilla.jss.pkix.primitive.Name pContext, final UTCTime pAttributes, final INTEGER pExtension)
	{
		super();
		context = pContext;
		attributes = pAttributes;
		extension = pExtension;
		sequence = new SEQUENCE();
        sequence.addElement(pContext);
        sequence.addElement(pAttributes);
        // A null extension is left out, which gives a two-element sequence, and getExtension then
        // returns null.
        if (pExtension != null) {
        	sequence.addElement(pExtension);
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
		// Only the outer tag changes; the elements inside are written as they were added.
		sequence.encode(pTag, ostr);
	}

	static Tag tag = SEQUENCE.TAG;

	public static ExtendedFactory getFactory()
	{
		return factory;
	}

	private static ExtendedFactory factory = new ExtendedFactory();

}
