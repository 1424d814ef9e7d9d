/*
 * Decodes a SEQUENCE holding an OBJECT_IDENTIFIER and a SEQUENCE OF Wrapped into a Labeled, using
 * an element template built per instance in the constructor.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class LabeledTemplate implements ASN1Template {

	private SEQUENCE.Template template =
			new SEQUENCE.Template();
	
	public LabeledTemplate() {
		// Elements are added in wire order, which decode relies on when it reads positions 0 and
		// 1.
		template.addElement(OBJECT_IDENTIFIER.getTemplate());
		SEQUENCE.OF_Template valueSet = new SEQUENCE.OF_Template(
				Wrapped.getTemplate());
		template.addElement(valueSet);
	}
	
	@Override
	public boolean tagMatch(Tag gc) {
		// Only the universal SEQUENCE tag matches, since Labeled has no tag of its own.
		return Labeled.tagValue().equals(gc);
	}
	
	@Override
	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(Labeled.tagValue(), ins);
	}
	
	@Override
	public ASN1Value decode(Tag gc, InputStream ins)
			throws InvalidBERException, IOException {

		SEQUENCE ele = (SEQUENCE) template.decode(gc, ins);
		
		return new Labeled(
				(OBJECT_IDENTIFIER)ele.elementAt(0),
				(SEQUENCE)ele.elementAt(1));
	}
}
