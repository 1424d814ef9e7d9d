package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Decodes an ItemEntry: a SEQUENCE of the item's OCTET STRING and an optional Attribute, in the order
 * ItemEntry writes them (in no part; written after {@link AttributeTemplate}).
 */
public class ItemEntryTemplate implements ASN1Template {

	private SEQUENCE.Template decoder;

	public ItemEntryTemplate() {
		this.decoder = new SEQUENCE.Template();
		decoder.addElement(OCTET_STRING.getTemplate());
		// Optional, so an entry without an Attribute still decodes, and element 1 is then null.
		decoder.addOptionalElement(Attribute.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		// Matches only ItemEntry's own tag; other tags go through decode(Tag, InputStream).
		return ItemEntry.tagValue().equals(tag);
	}

	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(ItemEntry.tagValue(), stream);
	}

	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) decoder.decode(tag, stream);
		OCTET_STRING item = (OCTET_STRING) seq.elementAt(0);
		Attribute attribute = (Attribute) seq.elementAt(1);
		// The one-argument constructor is used when the Attribute is absent, so the two forms stay
		// apart.
		return attribute == null ? new ItemEntry(item) : new ItemEntry(item, attribute);
	}
}
