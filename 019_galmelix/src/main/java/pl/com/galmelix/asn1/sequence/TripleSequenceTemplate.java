/*
 * Decodes a SEQUENCE of a required Name, a required UTCTime and an optional INTEGER into a
 * TripleSequence.
 */
package pl.com.galmelix.asn1.sequence;

import org.mozilla.jss.pkix.primitive.Name;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

public class TripleSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public TripleSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(new Name.Template());
		decoder.addElement(new UTCTime.Template());
		// Only the trailing INTEGER may be missing; then position 2 decodes as null, and the
		// TripleSequence constructor leaves it out of its SEQUENCE.
		decoder.addOptionalElement(new INTEGER.Template());
	}

	public boolean tagMatch(Tag tag) {
		return TripleSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TripleSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Constructing the result may increment BaseElement.count, depending on the value of
		// AlternativeTemplate.enabled at that moment.
		return new TripleSequence((Name)seq.elementAt(0), (UTCTime)seq.elementAt(1), (INTEGER)seq.elementAt(2));
	}

}
