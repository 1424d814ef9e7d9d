/*
 * Decodes the BER form that ContentRecord writes: a SEQUENCE holding an issuer name and an
 * optional [0] EXPLICIT extension set. Each decoder builds its template once in the instance
 * initializer. decode then turns the decoded elements back into a ContentRecord.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.certificate.ExtensionSet;
import pl.com.galmelix.asn1.certificate.ExtensionSetTemplate;
import pl.com.galmelix.asn1.certificate.IssuerName;

public class ContentRecordDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private SEQUENCE.Template template = null;
	{
		template = new SEQUENCE.Template();
		template.addElement(IssuerName.getTemplate());
		// Because this element is optional, a sequence that holds only the issuer name still
		// decodes, and its second slot is left null.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ExtensionSetTemplate()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ContentRecord.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream)
			throws InvalidBERException, IOException {
		return decode(ContentRecord.getDefaultTag(), istream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {

		final SEQUENCE seq = (SEQUENCE) template.decode(istream);

		// Element 0 is always the issuer name. Element 1 is null when the [0] part was absent;
		// otherwise its EXPLICIT wrapper is opened and the ExtensionSet inside is used.
		return new ContentRecord((IssuerName) seq.elementAt(0),
				(ExtensionSet) (seq.elementAt(1) == null ? null
						: ((EXPLICIT) seq.elementAt(1))
								.getContent()));

	}

}
