/*
 * Decodes a SEQUENCE whose first element is a required alternative and whose second is an optional
 * TripleSequence, and builds an OptionalPairSequence from them.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OptionalPairSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public OptionalPairSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// Each instance gets a new AlternativeTemplate rather than the shared one.
		decoder.addElement(new AlternativeTemplate());
		// When this trailing element is absent, decoded position 1 is null, and the
		// OptionalPairSequence constructor skips it while the flag is false.
		decoder.addOptionalElement(new TripleSequenceTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return OptionalPairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(OptionalPairSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		return new OptionalPairSequence((AlternativeValue) seq.elementAt(0),
				(TripleSequence) seq.elementAt(1));
	}

}
