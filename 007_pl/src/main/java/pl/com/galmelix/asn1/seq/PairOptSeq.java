/*
 * Pairs a TaggedChoice with an optional PairSequence. The constructor builds the SEQUENCE once,
 * both encode methods write that prebuilt SEQUENCE, and the getters return the parts as they were
 * given.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.PairSequence;

/**
 * SEQUENCE of a required choice and an optional PairSequence, which is appended only when present.
 */
public class PairOptSeq implements ASN1Value {
	private SEQUENCE sequence;
	private TaggedChoice first;
	private PairSequence second;
	
	public PairOptSeq(TaggedChoice first, PairSequence second) {
		this.sequence = new SEQUENCE();
		this.first=first;
		// Unlike second, first is added without a null check, so it always takes the first
		// position.
		this.sequence.addElement(first);
		if (second!=null) {
			this.sequence.addElement(second);
		}
		// getSecond returns null exactly when the encoding holds only one element.
		this.second = second;
	}

	public TaggedChoice getFirst() {
		return first;
	}

	public PairSequence getSecond() {
		return second;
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

	public static PairOptSeqFactory getFactory() {
		return instance;
	}

	private static PairOptSeqFactory instance = new PairOptSeqFactory();
	
}
