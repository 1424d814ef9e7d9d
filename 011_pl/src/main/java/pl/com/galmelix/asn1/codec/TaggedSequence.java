/*
 * Pairs an OBJECT_IDENTIFIER with a SEQUENCE of WrapperSequence elements and encodes them as one
 * ASN.1 SEQUENCE. The constructor fixes the order, identifier then items, in an internal SEQUENCE
 * that both encode methods write, and getElements gives typed access to the items.
 * TaggedSequenceDecoder, returned by getDecoder, reads this layout with the item list optional.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedSequence implements ASN1Value {

	private SEQUENCE builder;
	private OBJECT_IDENTIFIER tag;
	private SEQUENCE items;
	

	/**
	 * Creates a <code>SEQUENCE</code> that contains specified items.
	 */
	public TaggedSequence(OBJECT_IDENTIFIER tag, SEQUENCE items) {
		builder = new SEQUENCE();
		builder.addElement(tag);
		builder.addElement(items);
		this.tag = tag;
		this.items = items;
	}

	public OBJECT_IDENTIFIER getDefaultTag() {
		return tag;
	}

	public SEQUENCE getItems() {
		return items;
	}

	/**
	 * @return Returns the elements array, or null when there are no items.
	 */
	public WrapperSequence[] getElements() {
		WrapperSequence[] array = null;
		// Returns null, not an empty array, when items is null or has size zero, so an empty
		// SEQUENCE gives null and callers must check for it.
		if(items != null && items.size() > 0) {
			array = new WrapperSequence[items.size()];
			for (int i = 0; i < array.length; i++) {
				// Each element must be a WrapperSequence, or the cast throws ClassCastException.
				array[i] = (WrapperSequence)items.elementAt(i);
			}
		}
		return array;
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		builder.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		builder.encode(tag, ostream);

	}


	/** The DER tag for <code>TaggedSequence</code>. */
	private static final Tag TAG = SEQUENCE.TAG;

	static Tag getSequenceTag() {
		return TAG;
	}
	
	private static final TaggedSequenceDecoder DECODER = new TaggedSequenceDecoder();
	public static TaggedSequenceDecoder getDecoder() {
		return DECODER;
	}

}
