/*
 * Holds one ASN.1 value, either an OCTET STRING or a SEQUENCE-tagged element, and forwards tag
 * queries and encoding to it, adding no bytes of its own.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ChoiceWrapper
	implements org.mozilla.jss.asn1.ASN1Value
{

	private OCTET_STRING universal;

	private ChoiceElement choice;

	public ChoiceWrapper(final org.mozilla.jss.asn1.ASN1Value pChoice)
	{
		super();
		// The tag picks the field, so exactly one field stays non-null; other tags are rejected,
		// and a null argument fails on getTag.
		if (pChoice.getTag().equals(OCTET_STRING.TAG)) {
			universal = (OCTET_STRING)pChoice;
		}
		else if (pChoice.getTag().equals(SEQUENCE.TAG)) {
			choice = (ChoiceElement)pChoice;
		}
		else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public Tag getTag()
	{
		return getValue().getTag();
	}

	public org.mozilla.jss.asn1.ASN1Value getValue() {
		if (universal != null) return universal;
		return choice;
	}

	@Override
	public void encode(final OutputStream ostr) throws IOException
	{
		getValue().encode(ostr);
	}

	@Override
	public void encode(final Tag pTag, final OutputStream ostr) throws IOException
	{
		// The supplied tag is ignored: the held value is written under its own tag.
		encode(ostr);
	}

	public static ChoiceFactory getFactory()
	{
		return factory;
	}

	private final static ChoiceFactory factory = new ChoiceFactory();

}
