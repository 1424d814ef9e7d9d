/*
 * Decodes a SEQUENCE holding one SEQUENCE OF NamedPairSequence and wraps that inner list in a
 * ListSequence.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ListSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ListSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// Each entry is decoded by its own NamedPairSequenceTemplate, which reads a PairSequence
		// followed by an optional alternative.
		decoder.addElement(new SEQUENCE.OF_Template(new NamedPairSequenceTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return ListSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ListSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// elementAt(0) is the inner SEQUENCE OF; the outer SEQUENCE is discarded.
		return new ListSequence((SEQUENCE)seq.elementAt(0));
	}

}
