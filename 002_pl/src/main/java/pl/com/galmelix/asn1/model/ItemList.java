/*
 * Wraps a caller-supplied SEQUENCE whose elements are PairSequence2 values and encodes it
 * unchanged, so the element order the caller chose is the encoding order.
 */
package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class ItemList implements ASN1Value {
	private SEQUENCE items;

	public SEQUENCE getItems() {
		return items;
	}

	public PairSequence2[] getEntries() {
		// Copies the elements into a typed array of the same size, casting each one. An empty
		// SEQUENCE gives an empty array, and any element of another type throws
		// ClassCastException.
		PairSequence2[] entries = new PairSequence2[items.size()];
		int i = 0;
		while (i < items.size()) {
			entries[i] = ((PairSequence2) items.elementAt(i));
			i++;
		}
		return entries;
	}

	public ItemList(SEQUENCE entries) {
		items = entries;
	}

	static Tag tag = SEQUENCE.TAG;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tag getTag() {
		return tag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		items.encode(tag, ostream);

	}

	/**
	 * Get the associated <code>ItemListTemplate</code>.
	 */
	public static ItemListTemplate getTemplate() {
		return template;
	}

	private static ItemListTemplate template = new ItemListTemplate();

}
