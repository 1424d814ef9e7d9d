/*
 * Decodes a SEQUENCE whose two elements are both optional into a Choice. The constructor builds
 * the SEQUENCE template once, and every decode call reuses it. Both tagMatch and the untagged
 * decode use Choice's own tag. The decode method then picks a Choice constructor based on which
 * elements came out non-null and on the KeyReference.isEnabled() flag.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ChoiceDecoder implements ASN1Template {

	private SEQUENCE.Template decoders;

	public ChoiceDecoder() {
		this.decoders = new SEQUENCE.Template();
		decoders.addOptionalElement(PrimaryElement.getTemplate());
		decoders.addOptionalElement(SecondaryElement.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Choice.getTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream is)
			throws InvalidBERException, IOException {
		return decode(Choice.getTag(), is);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream is)
			throws InvalidBERException, IOException {
		// The flag is read once, before parsing, so every branch below sees the same value.
		boolean enabled = KeyReference.isEnabled();
		SEQUENCE vector = (SEQUENCE) decoders.decode(tag, is);
		// with the flag off only the presence of the first element is checked
		if (enabled && vector.elementAt(0) != null && vector.elementAt(1) != null) {
			return new Choice((PrimaryElement) vector.elementAt(0), (SecondaryElement) vector.elementAt(1));
		}
		else if (enabled && vector.elementAt(0) != null) {
			return new Choice((PrimaryElement) vector.elementAt(0));
		}
		else if ((enabled ? vector.elementAt(1) : vector.elementAt(0)) != null) {
			return new Choice((SecondaryElement) vector.elementAt(1));
		}
        // Reached when neither branch above matched, for example when both optional elements are
        // missing.
        return new Choice();
	}

}
