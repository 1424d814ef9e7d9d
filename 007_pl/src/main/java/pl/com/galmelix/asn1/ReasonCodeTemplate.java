package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link ReasonCode}: an enumerated code. Written from the class it decodes (no part holds it).
 */
public class ReasonCodeTemplate implements ASN1Template {

	private final ASN1Template decoder = ENUMERATED.getTemplate();

	public boolean tagMatch(Tag tag) {
		return ReasonCode.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ReasonCode.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		// The tag passed in is used for the ENUMERATED itself, so an implicitly tagged reason code
		// decodes through this same path.
		return new ReasonCode(((ENUMERATED) decoder.decode(tag, stream)).getValue());
	}
}
