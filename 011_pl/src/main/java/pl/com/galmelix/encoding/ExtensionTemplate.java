package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes {@link CertificateExtensionsAsn1}, the authority key identifier extension's value
 * (RFC 5280: [0] keyIdentifier, [1] authorityCertIssuer, [2] authorityCertSerialNumber, all
 * optional). Written: no part holds this template.
 */
public class ExtensionTemplate implements ASN1Template {

	private final SEQUENCE.Template fields = new SEQUENCE.Template();

	public ExtensionTemplate() {
		// All three fields are optional and implicitly tagged. The decoder tells them apart only
		// by [0], [1] and [2], so an empty sequence gives three nulls.
		fields.addOptionalElement(new Tag(0), OCTET_STRING.getTemplate());
		// The issuer names are read as a plain SEQUENCE, not decoded as general names.
		fields.addOptionalElement(new Tag(1), SEQUENCE.getTemplate());
		fields.addOptionalElement(new Tag(2), INTEGER.getTemplate());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return SEQUENCE.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
		return decode(SEQUENCE.TAG, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) fields.decode(tag, in);
		// Absent fields reach the constructor as null.
		return new CertificateExtensionsAsn1((OCTET_STRING) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
				(INTEGER) seq.elementAt(2));
	}
}
