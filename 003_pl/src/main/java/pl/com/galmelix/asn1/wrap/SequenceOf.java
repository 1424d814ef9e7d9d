/*
 * Wraps an existing SEQUENCE, encoding it with the SEQUENCE tag or a caller-supplied one, and
 * gives typed access to its elements as PairSequence2 values.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class SequenceOf implements ASN1Value {
	public SequenceOf(SEQUENCE sequence) {
		// The SEQUENCE is stored as given with no null check, so a null argument makes encode and
		// getItems throw NullPointerException.
		container = sequence;
	}

	public SEQUENCE getContainer() {
		return container;
	}

	public Tag getTag() {
		return defaultTag;
	}

	public void encode(OutputStream outputstream)
			throws IOException {
		encode(defaultTag, outputstream);
	}

	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		container.encode(tag, outputstream);
	}

	public static SequenceFactory getFactory() {
		return factory;
	}

	/**
	 * Every element is cast to PairSequence2, so any other element type throws ClassCastException
	 * here.
	 */
	public PairSequence2[] getItems() {
		// A new array is built on every call, sized from the current element count; an empty
		// container gives a zero-length array.
		PairSequence2 sequenceitem[] = new PairSequence2[container.size()];
		for (int i = 0; i < container.size(); i++) {
			sequenceitem[i] = (PairSequence2) container.elementAt(i);
		}

		return sequenceitem;
	}

	private SEQUENCE container;
	private static SequenceFactory factory = new SequenceFactory();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
