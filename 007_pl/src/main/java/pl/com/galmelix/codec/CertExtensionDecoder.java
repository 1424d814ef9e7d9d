package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link CertExtensionAsn1}: the optional fields tagged [0] (octets), [1] (a sequence) and [2]
 * (a number) that it writes. Written from the class it decodes (no part holds it).
 */
public class CertExtensionDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public CertExtensionDecoder() {
		// Implicit tags [0] to [2] tell the optional fields apart. Any of them may be absent, and
		// it is then null.
		template.addOptionalElement(new Tag(0L), OCTET_STRING.getTemplate());
		template.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(ANY.getTemplate()));
		template.addOptionalElement(new Tag(2L), INTEGER.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Only the universal SEQUENCE tag matches.
		return SEQUENCE.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SEQUENCE.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		return new CertExtensionAsn1((OCTET_STRING) seq.elementAt(0), (SEQUENCE) seq.elementAt(1),
				(INTEGER) seq.elementAt(2));
	}
}
