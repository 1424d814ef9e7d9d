/*
 * Builds a SEQUENCE of up to three optional inner SEQUENCEs, each wrapped in an EXPLICIT tag that
 * marks its position, and encodes it under either the universal SEQUENCE tag or a caller-supplied
 * tag. getItems exposes this outer SEQUENCE with its wrapped elements, not the unwrapped
 * arguments.
 */
package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import pl.com.galmelix.asn1.types.TripleSequenceTemplate;

public class TripleSequence implements ASN1Value {
	private SEQUENCE items;
	
	public SEQUENCE getItems() {
		return items;
	}

	public TripleSequence(SEQUENCE firstTuple, SEQUENCE secondTuple, SEQUENCE thirdTuple) {
		// at least one of the tagged elements has to be present
		if (firstTuple == null && secondTuple == null && thirdTuple == null) {
			throw new IllegalArgumentException();
		}
		// Present tuples are added in a fixed order with tag numbers 0, 1 and 2. For example,
		// passing only the second and third yields a two-element SEQUENCE tagged [1] then [2], so
		// the tag, not the position, identifies each tuple.
		items = new SEQUENCE();
		if (firstTuple != null) {
			firstItem = firstTuple;
			items.addElement(new EXPLICIT(new Tag(0L), firstTuple));
		}
		if (secondTuple != null) {
			secondItem = secondTuple;
			items.addElement(new EXPLICIT(new Tag(1L), secondTuple));
		}
		if (thirdTuple != null) {
			thirdItem = thirdTuple;
			items.addElement(new EXPLICIT(new Tag(2L), thirdTuple));
		}
	}

	private SEQUENCE firstItem, secondItem, thirdItem;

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
	 * Get the associated <code>TripleSequenceTemplate</code>.
	 */
	public static TripleSequenceTemplate getTemplate() {
		return template;
	}

	private static TripleSequenceTemplate template = new TripleSequenceTemplate();

}
