package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.PairSequence2;

/**
 * Reads an {@link ItemList}: the sequence of its entries. Written from the class it decodes (no
 * part holds it), in the shape of 011's ItemListTemplate.
 */
public class ItemListTemplate implements ASN1Template {

	/**
	 * Each entry is read with PairSequence2's template. An empty sequence gives an ItemList with
	 * no entries.
	 */
	private final SEQUENCE.OF_Template decoder = new SEQUENCE.OF_Template(PairSequence2.getTemplate());

	public boolean tagMatch(Tag tag) {
		return ItemList.tag.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(ItemList.tag, istream);
	}

	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
		// The decoded SEQUENCE is handed over whole, so entries keep their wire order.
		return new ItemList((SEQUENCE) decoder.decode(tag, istream));
	}
}
