package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes the response status (an ENUMERATED) into a {@link CrlReason}.
 */
public class ReasonDecoder implements ASN1Template {

	private final ENUMERATED.Template enumeratedDecoder = new ENUMERATED.Template();

	@Override
	public boolean tagMatch(Tag tag) {
		return CrlReason.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// Without a tag, CrlReason's own tag is assumed.
		return decode(CrlReason.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		ENUMERATED value = (ENUMERATED) enumeratedDecoder.decode(tag, istream);
		// The enumerated value goes to CrlReason as it is, with no range check here.
		return new CrlReason(value.getValue());
	}
}
