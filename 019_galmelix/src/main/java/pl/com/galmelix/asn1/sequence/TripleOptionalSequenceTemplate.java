/*
 * Decodes a SEQUENCE of three optional components tagged 0, 1 and 2 into a TripleOptionalSequence,
 * passing any missing component as null.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TripleOptionalSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public TripleOptionalSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// Tags 0, 1 and 2 mirror the ones TripleOptionalSequence uses when encoding its head,
		// middle and tail.
		decoder.addOptionalElement(new Tag(0L), ItemSequence.getTemplate());
		decoder.addOptionalElement(new Tag(1L), ListSequence.getTemplate());
		decoder.addOptionalElement(new Tag(2L), ExtensionSequence.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return TripleOptionalSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TripleOptionalSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Building the result runs the TripleOptionalSequence constructor, which can invert
		// AlternativeTemplate.enabled when BaseElement.count is nonzero.
		return new TripleOptionalSequence((ItemSequence) seq.elementAt(0),
				(ListSequence) seq.elementAt(1), (ExtensionSequence) seq.elementAt(2));
	}

}
