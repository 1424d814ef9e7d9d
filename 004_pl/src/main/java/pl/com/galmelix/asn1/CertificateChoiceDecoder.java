package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.cert2.Record;

public class CertificateChoiceDecoder implements ASN1Template {

	private q choiceDecoder;

	public CertificateChoiceDecoder() {

		choiceDecoder = new org.mozilla.jss.asn1.q();

		choiceDecoder.a(Certificate.getTemplate());

		choiceDecoder.a(new Tag(0L), e.d());

		choiceDecoder.a(new Tag(1L), Record.getDecoder());
	}

	public boolean tagMatch(Tag tag) {
		return choiceDecoder.tagMatch(tag);
	}

	public ASN1Value decode(InputStream istream)
			throws IOException, InvalidBERException {

		p val = (p) choiceDecoder.decode(istream);

		Tag tag = val.getTag();
		String[] flags = ChoiceDecoder2.getStrings();
		boolean matches = tag.equals(SEQUENCE.TAG);

		if (flags == null) {
			if (matches) {
				return new CertificateChoice(CertificateChoice.CHOICE_CERTIFICATE, val.a());

			}
			matches = tag.equals(Tag.get(0L));
		}

		if (flags == null) {
			if (matches) {
				return new CertificateChoice(CertificateChoice.CHOICE_ITEM, val.a());

			}
			matches = tag.equals(Tag.get(1L));
		}

		if (matches) {
			return new CertificateChoice(CertificateChoice.CHOICE_OTHER, val.a());

		}

		return null;

	}

	public ASN1Value decode(Tag tag, InputStream istream)
			throws IOException, InvalidBERException {
		return decode(istream);
	}

}
