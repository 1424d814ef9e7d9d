/*
 * Holds a non-null SEQUENCE, such as the list of certificates WrappedSequenceSpec decodes, and
 * encodes it unchanged.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class WrappedSequence implements ASN1Value {

	public WrappedSequence(SEQUENCE value) {
		
			// A null value is rejected up front, since encode calls value.encode without a check.
			if (value == null) throw new IllegalArgumentException();
		
	this.value = value; 
	
	}

	
	private SEQUENCE value;
	
	public SEQUENCE getValue() { return value; }
	
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	/**
	 * A caller-supplied tag replaces the SEQUENCE's own outer tag.
	 */
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { value.encode(tag, os); }

	public static WrappedSequenceSpec getSpec() { return spec; }
	static private WrappedSequenceSpec spec = new WrappedSequenceSpec();

}
