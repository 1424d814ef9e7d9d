package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/** Decoder of {@link Choice}: a CPS address or a user notice ({@link Pair}). */
public class DetailsElement implements ASN1Template {

	private final CHOICE.Template template = new CHOICE.Template();

	public DetailsElement() {
		template.addElement(IA5String.getTemplate());
		// The user notice must have a tag other than IA5String, or the two alternatives could not
		// be told apart.
		template.addElement(Pair.getDecoder());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return template.tagMatch(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// The CHOICE wrapper is dropped; Choice holds the chosen value itself.
		return new Choice(((CHOICE) template.decode(istream)).getValue());
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		// The given tag is ignored; the element's own tag picks the alternative.
		return decode(istream);
	}
}
