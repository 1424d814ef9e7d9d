/*
 * Decodes a SEQUENCE whose single element is a SEQUENCE OF ExtendedSequence, reading each entry
 * with the shared ExtendedSequence template, and returns a SingleValue around that list.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SingleValueTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public SingleValueTemplate() {
		this.decoder = new SEQUENCE.Template();
		// Every entry reuses the one static ExtendedSequenceTemplate.
		decoder.addElement(new SEQUENCE.OF_Template(ExtendedSequence.getTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return SingleValue.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(SingleValue.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Position 0 is the inner SEQUENCE OF; the outer level is dropped.
		return new SingleValue((SEQUENCE)seq.elementAt(0));
	}

}
