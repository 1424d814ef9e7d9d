/*
 * Decodes a SEQUENCE whose first element is read by CodecHelper and whose optional second element
 * is a NamedSequence, then rebuilds a PairSequence from the two by position.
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

public class PairSequenceSpec implements ASN1Template {

	public PairSequenceSpec() {
		template.addElement(new CodecHelper());
		// A fresh NamedSequenceSpec is built here instead of using the shared one from
		// NamedSequence.getSpec. The element it decodes is cast to NamedSequence in decode.
		template.addOptionalElement(new NamedSequenceSpec());
	}

	private SEQUENCE.Template template = new SEQUENCE.Template();

	@Override
	public boolean tagMatch(Tag tag) { return PairSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(PairSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		return new PairSequence((ChoiceWrapper) seq.elementAt(0), (NamedSequence) seq.elementAt(1));
	}

}
