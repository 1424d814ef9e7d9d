/*
 * Decodes the nested form that SingleSequence writes: an outer SEQUENCE holding one SEQUENCE OF
 * elements, each read by a PairSequenceSpec. The inner SEQUENCE is then wrapped in a new
 * SingleSequence.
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

public class SingleSequenceSpec implements ASN1Template {

	public SingleSequenceSpec() {
		template.addElement(new SEQUENCE.OF_Template(new PairSequenceSpec()));
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return SingleSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(SingleSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		// Element 0 is the decoded SEQUENCE OF. Passing it to the constructor nests it again
		// inside a fresh outer SEQUENCE for encoding.
		return new SingleSequence((SEQUENCE) seq.elementAt(0));
	}

}
