/*
 * Decodes a SEQUENCE of a required alternative, read through a new AlternativeTemplate, and an
 * optional Attribute, then builds an ExtendedSequence from those two positions.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.Attribute;
import pl.com.galmelix.asn1.AttributeTemplate;

public class ExtendedSequenceTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ExtendedSequenceTemplate() {
		this.decoder = new SEQUENCE.Template();
		// The element order is fixed: position 0 is the alternative and position 1 is the
		// Attribute.
		decoder.addElement(new AlternativeTemplate());
		decoder.addOptionalElement(new AttributeTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return ExtendedSequence.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ExtendedSequence.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException,
			IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// elementAt(1) is null when the Attribute is missing, and the ExtendedSequence constructor
		// skips a null Attribute while AlternativeTemplate.enabled is false.
		return new ExtendedSequence((AlternativeValue) seq.elementAt(0), (Attribute) seq.elementAt(1));
	}

}
