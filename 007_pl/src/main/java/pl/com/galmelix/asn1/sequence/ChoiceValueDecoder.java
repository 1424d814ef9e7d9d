package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.TeletexString;
import org.mozilla.jss.asn1.UTF8String;

/**
 * Reads a {@link ChoiceValue}: one of its four string types. Written from the class it decodes (no
 * part holds it).
 */
public class ChoiceValueDecoder implements ASN1Template {

	private final CHOICE.Template template = new CHOICE.Template();

	public ChoiceValueDecoder() {
		template.addElement(IA5String.getTemplate());
		template.addElement(TeletexString.getTemplate());
		template.addElement(BMPString.getTemplate());
		template.addElement(UTF8String.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// A CHOICE has no tag of its own. A tag matches when it belongs to any of the four string
		// types.
		return template.tagMatch(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return new ChoiceValue(((CHOICE) template.decode(stream)).getValue());
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// The tag is ignored because the chosen string's own tag identifies it, so this choice
		// cannot be read under an implicit tag.
		return decode(stream);
	}
}
