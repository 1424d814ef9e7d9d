/*
 * Reads a CHOICE whose alternatives are a Certificate, an ANY under context tag [0] and a Record
 * under context tag [1]. It then wraps the chosen value in a CertificateChoice whose kind comes
 * from the tag actually found. The alternatives and their tags must stay in step with
 * CertificateChoice.getTag and encode so that values round-trip.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.cert2.Record;

public class CertificateChoiceDecoder implements ASN1Template {

	private CHOICE.Template choiceDecoder;

	public CertificateChoiceDecoder() {

		choiceDecoder = new CHOICE.Template();

		choiceDecoder.addElement(Certificate.getTemplate());

		// [0] and [1] are implicit tags, so the alternatives are told apart only by these two tags
		// and the certificate's SEQUENCE tag.
		choiceDecoder.addElement(new Tag(0L), ANY.getTemplate());

		choiceDecoder.addElement(new Tag(1L), Record.getDecoder());
	}

	public boolean tagMatch(Tag tag) {
		return choiceDecoder.tagMatch(tag);
	}

	public ASN1Value decode(InputStream istream)
			throws IOException, InvalidBERException {

		CHOICE val = (CHOICE) choiceDecoder.decode(istream);

		Tag tag = val.getTag();
		// The decoded alternative's tag is mapped back to a kind; for example, a [1] element
		// becomes CHOICE_OTHER carrying a Record. Null is returned when no comparison matches.
		String[] flags = GeneralNameDecoder.getStrings();
		boolean matches = tag.equals(SEQUENCE.TAG);

		if (flags == null) {
			if (matches) {
				return new CertificateChoice(CertificateChoice.CHOICE_CERTIFICATE, val.getValue());

			}
			matches = tag.equals(Tag.get(0L));
		}

		if (flags == null) {
			if (matches) {
				return new CertificateChoice(CertificateChoice.CHOICE_ITEM, val.getValue());

			}
			matches = tag.equals(Tag.get(1L));
		}

		if (matches) {
			return new CertificateChoice(CertificateChoice.CHOICE_OTHER, val.getValue());

		}

		return null;

	}

	/**
	 * The tag argument is ignored, since a CHOICE is identified by the tags of its alternatives.
	 */
	public ASN1Value decode(Tag tag, InputStream istream)
			throws IOException, InvalidBERException {
		return decode(istream);
	}

}
