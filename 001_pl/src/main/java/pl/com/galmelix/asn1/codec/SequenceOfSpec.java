/*
 * Decodes an outer SEQUENCE whose single element is a SEQUENCE OF items read by
 * PairSequenceTemplate, and returns that inner SEQUENCE wrapped in a SequenceOf.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;

public class SequenceOfSpec implements ASN1Template {

	public SequenceOfSpec() {
		template.addElement(new SEQUENCE.OF_Template(new PairSequenceTemplate()));
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return SequenceOf.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(SequenceOf.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// Element 0 is the SEQUENCE OF itself; the outer SEQUENCE is dropped and not kept in the
		// result.
		return new SequenceOf((SEQUENCE) seq.elementAt(0));
	}

}
