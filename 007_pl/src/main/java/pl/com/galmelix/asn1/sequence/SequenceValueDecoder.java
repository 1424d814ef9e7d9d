package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Reads a {@link SequenceValue}: a {@link ChoiceValue} text followed by a sequence of integers.
 * Written from the class it decodes (no part holds it).
 */
public class SequenceValueDecoder implements ASN1Template {

	private final SEQUENCE.Template template = new SEQUENCE.Template();

	public SequenceValueDecoder() {
		// This choice is matched through the tags of its string types, not through a SEQUENCE tag.
		template.addElement(new ChoiceValueDecoder());
		// The integer list may be empty, and it is passed on as the decoded SEQUENCE.
		template.addElement(new SEQUENCE.OF_Template(INTEGER.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return SequenceValue.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SequenceValue.getDefaultTag(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, stream);
		return new SequenceValue((ChoiceValue) seq.elementAt(0), (SEQUENCE) seq.elementAt(1));
	}
}
