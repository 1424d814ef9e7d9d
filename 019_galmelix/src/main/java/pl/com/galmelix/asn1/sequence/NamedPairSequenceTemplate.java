/*
 * Decodes a SEQUENCE of a required PairSequence and an optional alternative, then builds a
 * NamedPairSequence from positions 0 and 1.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NamedPairSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public NamedPairSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(PairSequence.getTemplate());
		// The shared static AlternativeTemplate from AlternativeValue.getTemplate() is reused
		// instead of a new instance.
		decoder.addOptionalElement(AlternativeValue.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return NamedPairSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(NamedPairSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// elementAt(1) is null when the optional element is absent from the input.
		return new NamedPairSequence((PairSequence)seq.elementAt(0), (AlternativeValue)seq.elementAt(1));
	}

}
