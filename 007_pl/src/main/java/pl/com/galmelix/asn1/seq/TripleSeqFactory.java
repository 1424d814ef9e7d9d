package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link TripleSeq}: up to three sequences, each in the explicit context tag 0, 1 or 2 of its
 * slot. Written from the class it decodes (no part holds it).
 */
public class TripleSeqFactory implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public TripleSeqFactory() {
		// Slot i gets explicit tag [i], which keeps the tags here aligned with the indexes read in
		// decode.
		for (int slot = 0; slot < 3; slot++) {
			template.addOptionalElement(
					new EXPLICIT.Template(new Tag(slot), new SEQUENCE.OF_Template(ANY.getTemplate())));
		}
	}

	public boolean tagMatch(Tag tag) {
		return TripleSeq.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(TripleSeq.TAG, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		SEQUENCE[] slots = new SEQUENCE[3];
		for (int slot = 0; slot < 3; slot++) {
			EXPLICIT value = (EXPLICIT) seq.elementAt(slot);
			// An absent slot gives null. A present one gives the inner SEQUENCE, with its elements
			// kept as ANY.
			slots[slot] = value == null ? null : (SEQUENCE) value.getContent();
		}
		return new TripleSeq(slots[0], slots[1], slots[2]);
	}
}
