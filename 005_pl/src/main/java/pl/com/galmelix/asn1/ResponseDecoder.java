/*
 * Decodes a SEQUENCE into a ParsedMessage. The sequence holds a version field, an algorithm
 * identifier, a bit string and an optional [0] EXPLICIT list of certificates. Each decoder builds
 * its template once in the instance initializer. decode reads each element by position, copies the
 * optional certificate list into an array, and leaves that array null when the list is absent.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ResponseDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private SEQUENCE.Template template = null;
	{
		template = new SEQUENCE.Template();
		template.addElement(VersionField.getDecoder());
		template.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
		template.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
		// A SEQUENCE OF certificates inside explicit context tag 0. Because it is optional,
		// messages without certificates still decode.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(org.mozilla.jss.pkix.cert.Certificate.getTemplate())));

	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ParsedMessage.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(ParsedMessage.getDefaultTag(), istream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream istream)
			throws InvalidBERException, IOException {

		// The tag is passed through, so a message that uses an implicit tag in place of SEQUENCE
		// can still be read.
		final SEQUENCE seq = (SEQUENCE) template.decode(tag, istream);

		VersionField version = (VersionField) seq.elementAt(0);
		org.mozilla.jss.pkix.primitive.AlgorithmIdentifier responderId = (org.mozilla.jss.pkix.primitive.AlgorithmIdentifier) seq.elementAt(1);
		org.mozilla.jss.asn1.BIT_STRING producedAt = (org.mozilla.jss.asn1.BIT_STRING) seq.elementAt(2);
		org.mozilla.jss.pkix.cert.Certificate[] certificates = null;

		// the optional tagged sequence is only present as a fourth element
		if (seq.size() == 4) {
			EXPLICIT explicit = (EXPLICIT) seq.elementAt(3);
			// If the wrapper or its content is missing, certificates stays null, not an empty
			// array. An empty list present in the input gives a zero-length array.
			if (explicit != null) {
				SEQUENCE certificateSeq = (SEQUENCE) explicit.getContent();
				if (certificateSeq != null) {
					certificates = new org.mozilla.jss.pkix.cert.Certificate[certificateSeq.size()];
					for (int i = 0; i < certificateSeq.size(); i++) {
						certificates[i] = (org.mozilla.jss.pkix.cert.Certificate) certificateSeq.elementAt(i);
					}
				}
			}
		}

		return new ParsedMessage(version, responderId, producedAt, certificates);
	}

}
