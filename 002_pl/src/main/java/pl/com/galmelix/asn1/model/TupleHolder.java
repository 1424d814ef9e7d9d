/*
 * Pairs a ChoiceValue with an optional ElementGroup and encodes them as a SEQUENCE built once in
 * the constructor, under either the universal SEQUENCE tag or a tag the caller passes to encode.
 * The getters return the constructor arguments.
 */
package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.types.ChoiceValue;
import pl.com.galmelix.encoding.ElementGroup;

public class TupleHolder implements ASN1Value {
	private SEQUENCE items;
	
	public TupleHolder(ChoiceValue firstItem, ElementGroup secondItem) {
		items = new SEQUENCE();
		first = firstItem;
		items.addElement(firstItem);
		// the second element is optional
		if (secondItem == null) {
			// With no ElementGroup the field second keeps its default null, and the SEQUENCE holds
			// just the ChoiceValue.
			return;
		}
		second = secondItem;
		items.addElement(secondItem);
	}
	
	private ChoiceValue first;
	private ElementGroup second;

	public ChoiceValue getFirst() {
		return first;
	}

	public ElementGroup getSecond() {
		return second;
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
	 * Get the associated <code>TupleHolderTemplate</code>.
	 */
	public static TupleHolderTemplate getTemplate() {
		// A single template instance is created when the class loads and is shared by every
		// caller.
		return template;
	}

	private static TupleHolderTemplate template = new TupleHolderTemplate();

}
