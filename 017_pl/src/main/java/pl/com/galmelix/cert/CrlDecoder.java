/*
 * Decodes a value that is either a PrintableString or an INTEGER, picked by its tag through one
 * CHOICE template, and rewraps it as a TaggedChoice. Tag matching and both decode entry points go
 * through that single template.
 */
package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.INTEGER;

public class CrlDecoder implements ASN1Template {
	private CHOICE.Template decoders;

	public CrlDecoder() {
		decoders = new CHOICE.Template();
		decoders.addElement(PrintableString.getTemplate());	
		decoders.addElement(INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return decoders.tagMatch(tag);
	}

	public ASN1Value decode(Tag tag, InputStream ins)
			throws InvalidBERException, IOException {
		return decode(ins);
	}

	public ASN1Value decode(InputStream ins)
			throws IOException, InvalidBERException {
		// The CHOICE's tag shows which branch matched. With skipChecks unset, a PrintableString
		// gives a PrintableString-tagged TaggedChoice. Any other tag gives an INTEGER-tagged one
		// only when it equals Tag.get(0L), and otherwise the result is null.
		CHOICE wrapper = (CHOICE) decoders.decode(ins);
		Tag key = wrapper.getTag();
		boolean pair = key.equals(PrintableString.TAG);
		if (!CertificateUtils.skipChecks) {
			if (pair) {
				return new TaggedChoice(PrintableString.TAG, wrapper.getValue());
			} else {
				pair = key.equals(Tag.get(0L));
			}
		}
		if (pair) {
			return new TaggedChoice(INTEGER.TAG, wrapper.getValue());
		}
		return null;
	}

}
