/*
 * Wraps an existing SEQUENCE so it can be encoded as an ASN1Value and read back as an array of
 * PairSequence2 items. Encoding passes straight to the wrapped SEQUENCE, under the universal
 * SEQUENCE tag unless the caller gives another tag. A shared factory instance is kept for callers
 * that need one.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.codec.PairSequence2;

public class ArraySeq implements ASN1Value {
	private SEQUENCE sequence;

	public SEQUENCE getSequence() {
		return sequence;
	}

	public PairSequence2[] getItems() {
		// Builds a new array each call; every element must be a PairSequence2 or the cast throws
		// ClassCastException.
		PairSequence2[] items=new PairSequence2[sequence.size()];
		for (int i = 0 ; i < sequence.size(); i++) {
			items[i]=(PairSequence2)sequence.elementAt(i);
		}
		return items;
	}

	public ArraySeq(SEQUENCE sequence) {
		this.sequence=sequence;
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
		// A tag passed in replaces the outer SEQUENCE tag; the wrapped elements keep their own
		// tags.
		sequence.encode(tag, os);
	}

	public static ArraySeqFactory getFactory() {
		return instance;
	}

	private static ArraySeqFactory instance = new ArraySeqFactory();
	
}
