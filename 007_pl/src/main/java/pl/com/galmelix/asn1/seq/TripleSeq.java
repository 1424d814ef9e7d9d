/*
 * Builds a SEQUENCE from up to three SEQUENCE parts, each wrapped in an explicit context tag [0],
 * [1] or [2], in that order, and skipped when null. Because the constructor rejects the all-null
 * case, the result holds one to three elements. getSequence exposes the built SEQUENCE, whose
 * elements are the EXPLICIT wrappers rather than the raw parts.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class TripleSeq implements ASN1Value {
	private SEQUENCE sequence;
	private SEQUENCE first, second, third;
	
	public TripleSeq(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
		// at least one of the elements is required
		if (first==null && second==null && third==null)
			throw new IllegalArgumentException();
		this.sequence = new SEQUENCE();
		if (first!=null) {
			this.first=first;
			this.sequence.addElement(new EXPLICIT(new Tag(0),first));
		}
		if (second!=null) {
			this.second=second;
			this.sequence.addElement(new EXPLICIT(new Tag(1),second));
		}
		if (third!=null) {
			this.third=third;
			this.sequence.addElement(new EXPLICIT(new Tag(2),third));
		}
	}

	public SEQUENCE getSequence() {
		return sequence;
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
		// A tag passed in replaces only the outer SEQUENCE tag; the [0] to [2] wrappers inside are
		// encoded unchanged.
		sequence.encode(tag, os);
	}

	public static TripleSeqFactory getFactory() {
		return instance;
	}

	private static TripleSeqFactory instance = new TripleSeqFactory();
	
}
