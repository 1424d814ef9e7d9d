/*
 * Decodes an outer SEQUENCE whose single element is a SEQUENCE OF OptionalPairSequence, and
 * returns an ItemSequence around that inner list.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ItemSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ItemSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// A fresh OptionalPairSequenceTemplate decodes each list entry.
		decoder.addElement(new SEQUENCE.OF_Template(new OptionalPairSequenceTemplate()));
	}

	public boolean tagMatch(Tag tag) {
		return ItemSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ItemSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Only the inner SEQUENCE OF is kept and the outer level is dropped, so
		// ItemSequence.getValue() returns the list itself.
		return new ItemSequence((SEQUENCE)seq.elementAt(0));
	}

}
