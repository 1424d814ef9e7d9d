package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Accepts only a value whose tag matches V.a or the sequence tag; any other tag is rejected.
 */
public class ChoiceWrapper
	implements org.mozilla.jss.asn1.j
{

	private V universal;

	private ChoiceElement choice;

	public ChoiceWrapper(final org.mozilla.jss.asn1.j pChoice)
	{
		super();
		// A null argument fails here with NullPointerException before the tag check.
		if (pChoice.a_3().equals(V.a)) {
			universal = (V)pChoice;
		}
		else if (pChoice.a_3().equals(ad.d)) {
			choice = (ChoiceElement)pChoice;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public ai a_3()
	{
		return getValue().a_3();
	}

	public org.mozilla.jss.asn1.j getValue() {
		if (universal != null) return universal;
		return choice;
	}

	@Override
	public void a(final OutputStream ostr) throws IOException
	{
		getValue().a(ostr);
	}

	@Override
	public void a(final ai pTag, final OutputStream ostr) throws IOException
	{
		// The given tag is ignored because the wrapped value always writes its own tag.
		a(ostr);
	}

	public static ChoiceFactory getFactory()
	{
		return factory;
	}

	private final static ChoiceFactory factory = new ChoiceFactory();

}
