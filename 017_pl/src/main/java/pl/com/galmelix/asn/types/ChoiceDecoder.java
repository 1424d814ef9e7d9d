/*
 * Decodes a value that is either a bare OCTET STRING or a plain envelope, using a CHOICE template
 * that picks the alternative by tag, and hands back the chosen inner value instead of the CHOICE
 * wrapper.
 */
package pl.com.galmelix.asn.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.OCTET_STRING;

public class ChoiceDecoder
	implements ASN1Template
{
	private CHOICE.Template decoder;

	public ChoiceDecoder()
	{
		decoder = new CHOICE.Template();

		decoder.addElement(OCTET_STRING.getTemplate());
		decoder.addElement(PlainEnvelope.getDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag)
	{
		return (decoder).tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream inputstream)
		throws IOException, InvalidBERException
	{
		// Unwrapping the CHOICE gives callers the OCTET_STRING or the value built by the plain
		// envelope decoder directly.
		return ((CHOICE) (decoder).decode(inputstream)).getValue();
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
		throws IOException, InvalidBERException
	{
		// The tag argument is ignored because each alternative brings its own tag.
		return decode(stream);
	}
}
