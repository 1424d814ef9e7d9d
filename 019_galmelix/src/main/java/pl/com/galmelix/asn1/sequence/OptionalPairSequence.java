/*
 * Encodes a SEQUENCE of an AlternativeValue followed by an optional TripleSequence, keeping both
 * parts for the getters.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OptionalPairSequence implements ASN1Value {

	private SEQUENCE value;
	private AlternativeValue first;
	private TripleSequence second;
	/**
	 * Universal SEQUENCE tag, also read by OptionalPairSequenceTemplate to match and to decode.
	 */
	static Tag tag = SEQUENCE.TAG;
	private static OptionalPairSequenceTemplate template = new OptionalPairSequenceTemplate();

	public OptionalPairSequence(AlternativeValue first, TripleSequence second) {
		this.first = first;
		this.second = second;
		this.value = new SEQUENCE();
		SEQUENCE seq = value;
		// With AlternativeTemplate.enabled false, the first part is added and the TripleSequence
		// is added only when non-null, so a missing second part leaves a one-element SEQUENCE.
		if (!AlternativeTemplate.enabled) {
			seq.addElement(first);
			if (second == null) {
				return;
			}
			seq = value;
		}
		seq.addElement(second);
	}

	public AlternativeValue getFirst() {
		return first;
	}

	public TripleSequence getSecond() {
		return second;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static OptionalPairSequenceTemplate getTemplate() {
		return template;
	}

}
