/*
 * Decodes a SEQUENCE of three optional, explicitly tagged slots, [0] to [2], each holding a
 * SEQUENCE OF arbitrary values. It rebuilds a TripleSequence from the unwrapped contents of the
 * slots.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;

public class TripleSequenceSpec implements ASN1Template {

	public TripleSequenceSpec() {
		// ANY accepts any element without interpreting it, so the items inside each slot stay
		// undecoded.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0), new SEQUENCE.OF_Template(ANY.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(1), new SEQUENCE.OF_Template(ANY.getTemplate())));
		template.addOptionalElement(new EXPLICIT.Template(new Tag(2), new SEQUENCE.OF_Template(ANY.getTemplate())));
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return TripleSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(TripleSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// content maps an empty slot to null. If all three come back null, the TripleSequence
		// constructor throws IllegalArgumentException instead of an InvalidBERException.
		return new TripleSequence((SEQUENCE) content(seq.elementAt(0)), (SEQUENCE) content(seq.elementAt(1)), (SEQUENCE) content(seq.elementAt(2)));
	}

	private static ASN1Value content(ASN1Value tagged) { return tagged == null ? null : ((EXPLICIT) tagged).getContent(); }

}
