/*
 * Wraps an existing SEQUENCE of items and encodes it unchanged, under the SEQUENCE tag or under a
 * tag the caller passes.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class SequenceOf implements ASN1Value {

	public SequenceOf(SEQUENCE items) {
		
		
	this.encoded = items;
	
	}

	public SEQUENCE getEncoded() { return encoded; }
	
	/**
	 * Copies each element into a new array cast to PairSequence2, so an element of any other type
	 * throws ClassCastException. An empty SEQUENCE gives a zero-length array.
	 */
	public PairSequence2[] getItems() {
					PairSequence2[] res = new PairSequence2[encoded.size()];
			for (int i = 0; i < encoded.size(); i++)
				res[i] = (PairSequence2) encoded.elementAt(i);
			return res;
			}
	
	private SEQUENCE encoded;
	
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static SequenceOfSpec getSpec() { return spec; }
	static private SequenceOfSpec spec = new SequenceOfSpec();

}
