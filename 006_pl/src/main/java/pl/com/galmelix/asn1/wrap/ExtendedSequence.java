package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;

/**
 * Sequence of context, attributes and an optional extension, written in that order.
 */
public class ExtendedSequence
	implements org.mozilla.jss.asn1.j
{

	public ao getAttributes()
	{
		return attributes;
	}

	public org.mozilla.jss.d.c.l getContext()
	{
		return context;
	}

	public ay getExtension()
	{
		return extension;
	}

	private ad sequence;
	private org.mozilla.jss.d.c.l context;
	private ao attributes;
	private ay extension;

	public ExtendedSequence(final org.mozilla.jss.d.c.l pContext, final ao pAttributes, final ay pExtension)
	{
		super();
		context = pContext;
		attributes = pAttributes;
		extension = pExtension;
		sequence = new ad();
        // Context and attributes are always added, even when null; only the extension is skipped
        // when absent.
        sequence.a(pContext);
        sequence.a(pAttributes);
        if (pExtension != null) {
        	sequence.a(pExtension);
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

	public static ExtendedFactory getFactory()
	{
		return factory;
	}

	private static ExtendedFactory factory = new ExtendedFactory();

}
