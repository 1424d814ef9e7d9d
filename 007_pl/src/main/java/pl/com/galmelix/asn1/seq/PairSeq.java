/*
 * Pairs a TaggedChoice with an optional RecordSeq in one SEQUENCE whose element list is fixed by
 * the constructor. Encoding writes that list under SEQUENCE or a tag the caller gives; with a null
 * second, the encoding holds one element and getSecond returns null.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairSeq implements ASN1Value {
	private SEQUENCE sequence;
	private TaggedChoice first;
	private RecordSeq second;
	
	public PairSeq(TaggedChoice first, RecordSeq second) {
		this.first=first;
		this.second=second;
		this.sequence = new SEQUENCE();
		this.sequence.addElement(first);
		// Skipping null leaves the record out of the encoding entirely rather than adding an empty
		// member.
		if (second!=null)
			this.sequence.addElement(second);
	}

	public TaggedChoice getFirst() {
		return first;
	}

	public RecordSeq getSecond() {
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

	public static PairSeqFactory getFactory() {
		return instance;
	}

	private static PairSeqFactory instance = new PairSeqFactory();
	
}
