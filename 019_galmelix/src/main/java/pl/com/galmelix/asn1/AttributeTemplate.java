package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an Attribute: a SEQUENCE of the items (each kept as read) and the INTEGER identifier,
 * in the order Attribute writes them.
 */
public class AttributeTemplate implements ASN1Template {

	/**
	 * Decode reads elements by position, so the order added below must match the order Attribute
	 * encodes them.
	 */
	private SEQUENCE.Template decoder;

	public AttributeTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(new SEQUENCE.OF_Template(ANY.getTemplate()));
		decoder.addElement(INTEGER.getTemplate());
	}

	/**
	 * Matches only Attribute's own tag; an implicitly retagged value must come through decode(Tag,
	 * InputStream).
	 */
	public boolean tagMatch(Tag tag) {
		return Attribute.tag.equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Attribute.tag, stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		// Element 0 is the SEQUENCE OF items and element 1 the INTEGER; reordering the constructor
		// breaks these casts.
		return new Attribute((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1));
	}
}
