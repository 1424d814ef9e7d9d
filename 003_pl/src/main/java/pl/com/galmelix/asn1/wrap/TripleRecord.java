/*
 * Assembles a SEQUENCE from an optional SingleSequence, SequenceOf and EnumSequence, wrapping each
 * present one in an explicit context tag [0], [1] or [2]; getters return the raw parts and encode
 * writes the assembled SEQUENCE.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn1.codec.SingleSequence;

public class TripleRecord implements ASN1Value {
	public TripleRecord(SingleSequence leading, SequenceOf sequenceof, EnumSequence flags2) {
		container = new SEQUENCE();
		first = leading;
		second = sequenceof;
		third = flags2;
		// No part is required: all three null gives an empty SEQUENCE, while getters simply return
		// null for any part not supplied.
		if (leading != null) {
			container.addElement(new EXPLICIT(new Tag(0L), leading));
		}
		if (sequenceof != null) {
			// The tag number follows the slot, not the count, so a lone sequenceof is still
			// written as [1].
			container.addElement(new EXPLICIT(new Tag(1L), sequenceof));
		}
		if (flags2 != null) {
			container.addElement(new EXPLICIT(new Tag(2L), flags2));
		}
	}

	public SingleSequence getFirst() {
		return first;
	}

	public SequenceOf getSecond() {
		return second;
	}

	public EnumSequence getThird() {
		return third;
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

	public static TripleFactory getFactory() {
		return factory;
	}
	
	private SEQUENCE container;
	private SingleSequence first;
	private SequenceOf second;
	private EnumSequence third;
	
	private static TripleFactory factory = new TripleFactory();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
