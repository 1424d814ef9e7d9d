package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.W;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;

/**
 * Decoder for TaggedSequence; the outer sequence holds one inner W built from TaggedSequence2.
 */
public class TaggedSequenceSpec implements ASN1Template {

	public TaggedSequenceSpec() {
		// Decoding unwraps one layer more than TaggedSequence adds when it encodes.
		template.addElement(new W(TaggedSequence2.createTemplate()));
	}

	private X template = new X();

	@Override
	public boolean tagMatch(Tag tag) { return TaggedSequence.tag.equals(tag); }
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException { return decode(TaggedSequence.tag, is); }
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		aa seq = (aa) template.decode(tag, is);
		// Only the inner element is kept, and the outer sequence is dropped.
		return new TaggedSequence((aa) seq.elementAt(0));
	}

}
