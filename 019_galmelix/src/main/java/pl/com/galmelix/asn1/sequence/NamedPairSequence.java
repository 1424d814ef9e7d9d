/*
 * Couples a PairSequence with an AlternativeValue, kept both as typed fields for the getters and
 * as the SEQUENCE used for encoding.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NamedPairSequence implements ASN1Value {

	private SEQUENCE value;
	private PairSequence first;
	private AlternativeValue second;
	static Tag tag = SEQUENCE.TAG;
	private static NamedPairSequenceTemplate template = new NamedPairSequenceTemplate();

	public PairSequence getFirst() {
		return first;
	}

	public AlternativeValue getSecond() {
		return second;
	}

	public NamedPairSequence(PairSequence first, AlternativeValue second) {
		this.first = first;
		this.second = second;
		value = new SEQUENCE();
		// Both parts are added unconditionally, first then second. The template marks the second
		// part optional, so decoded instances may pass null here.
		value.addElement(first);
		value.addElement(second);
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

	public static NamedPairSequenceTemplate getTemplate() {
		return template;
	}

}
