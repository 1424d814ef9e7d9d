/*
 * Decodes a SEQUENCE of an OBJECT_IDENTIFIER followed by a Selection into a Wrapped, with the
 * element templates fixed per instance in the constructor.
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

public class WrappedTemplate implements ASN1Template {

	private SEQUENCE.Template template =
			new SEQUENCE.Template();
	
	public WrappedTemplate() {
		template.addElement(OBJECT_IDENTIFIER.getTemplate());
		template.addElement(Selection.getTemplate());
	}
	
	@Override
	public boolean tagMatch(Tag gc) {
		// Only the universal SEQUENCE tag matches, since Wrapped carries no tag of its own.
		return Wrapped.tagValue().equals(gc);
	}
	
	@Override
	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(Wrapped.tagValue(), ins);
	}
	
	@Override
	public ASN1Value decode(Tag gc, InputStream ins)
			throws InvalidBERException, IOException {

		// The casts at positions 0 and 1 depend on the constructor's addElement order.
		SEQUENCE ele = (SEQUENCE) template.decode(gc, ins);
		
		return new Wrapped(
				(OBJECT_IDENTIFIER)ele.elementAt(0),
				(Selection)ele.elementAt(1));
	}
}
