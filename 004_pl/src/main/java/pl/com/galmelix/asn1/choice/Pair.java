/*
 * Models a SEQUENCE with an optional ValueSequence followed by an optional ChoiceValue. Each
 * constructor adds only the parts it is given, so absent parts are left out of the encoding, and
 * the no-argument constructor encodes an empty sequence. PairDecoder2 chooses among these
 * constructors when decoding.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Pair implements ASN1Value {
	private SEQUENCE content = new SEQUENCE();
	private ValueSequence first;
	private ChoiceValue second;

	private static final Tag TAG = SEQUENCE.TAG;
	private static final PairDecoder2 DECODER = new PairDecoder2();

	public static PairDecoder2 getDecoder() {
		return DECODER;
	}

	public ChoiceValue getSecond() {
		return second;
	}

	public ValueSequence getFirst() {
		return first;
	}

	public Pair() {
	}

	public Pair(final ValueSequence first, final ChoiceValue second) {
		content.addElement(first);
		content.addElement(second);
		this.first = first;
		this.second = second;
	}

	public Pair(final ValueSequence first) {
		content.addElement(first);
		this.first = first;
	}

	public Pair(final ChoiceValue second) {
		content.addElement(second);
		this.second = second;
	}

	public Tag getTag() {
		return Pair.getTag2();
	}

	/**
	 * Package-private so that PairDecoder2 matches and decodes against the same universal SEQUENCE
	 * tag.
	 */
	static Tag getTag2() {
		return TAG;
	}

	public void encode(final OutputStream ostream) throws IOException {
		content.encode(ostream);
	}

	/**
	 * Writes the sequence under the caller's tag instead of SEQUENCE.TAG.
	 */
	public void encode(final Tag tag, final OutputStream ostream) throws IOException {
		content.encode(tag, ostream);
	}
}
