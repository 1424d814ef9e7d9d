/*
 * Builds a SEQUENCE of up to three optional parts, each wrapped in an explicit context tag: [0]
 * for a SingleSequence, [1] for an ArraySeq and [2] for an EnumSequence. Null parts are left out,
 * so all three null yields an empty SEQUENCE. Encoding writes this prebuilt SEQUENCE, while the
 * getters return the unwrapped parts.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.codec.EnumSequence;
import pl.com.galmelix.asn1.codec.SingleSequence;

public class TripleOptSeq implements ASN1Value {
	private SEQUENCE sequence;
	private SingleSequence first;
	private ArraySeq second;
	private EnumSequence third;

	public SingleSequence getFirst() {
		return first;
	}

	public ArraySeq getSecond() {
		return second;
	}

	public EnumSequence getThird() {
		return third;
	}
	
	public TripleOptSeq(SingleSequence first, ArraySeq second, EnumSequence third) {
		this.first=first;
		this.second=second;
		this.third=third;
		sequence = new SEQUENCE();
		if (first!=null) {
			// The explicit tags keep each part identifiable once absent parts are dropped. For
			// example, with only second and third given, the SEQUENCE holds [1] followed by [2].
			this.sequence.addElement(new EXPLICIT(new Tag(0),first));
		}
		if (second!=null) {
			this.sequence.addElement(new EXPLICIT(new Tag(1),second));
		}
		if (third!=null) {
			this.sequence.addElement(new EXPLICIT(new Tag(2),third));
		}
	}
	
	static Tag TAG = SEQUENCE.TAG;
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		encode(TAG, os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		sequence.encode(tag, os);
	}

	public static TripleOptSeqFactory getFactory() {
		return instance;
	}

	private static TripleOptSeqFactory instance = new TripleOptSeqFactory();
	
}
