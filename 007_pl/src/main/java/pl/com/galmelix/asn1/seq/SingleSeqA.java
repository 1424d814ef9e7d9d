/*
 * Wraps a caller-supplied SEQUENCE as its own ASN1Value type. Encoding writes the wrapped SEQUENCE
 * under the SEQUENCE tag or under a tag the caller passes.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class SingleSeqA implements ASN1Value {
	private SEQUENCE value;
		
	public SingleSeqA(SEQUENCE value) {
		// Rejecting null here lets getValue and both encode methods use the field without checks.
		if (value==null)
			throw new IllegalArgumentException();
		this.value=value;
	}

	public SEQUENCE getValue() {
		return value;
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
		value.encode(tag, os);
	}

	public static SingleSeqAFactory getFactory() {
		return instance;
	}

	private static SingleSeqAFactory instance = new SingleSeqAFactory();
	
}
