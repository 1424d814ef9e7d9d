/*
 * Holds a non-null SEQUENCE and encodes it directly, under the SEQUENCE tag or under one the
 * caller passes.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class TaggedSequence implements ASN1Value {

	public TaggedSequence(SEQUENCE value) {
		
			// Rejecting null here means encode never has to check value.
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
	 * The caller's tag replaces the outer tag of value itself, and no extra wrapper is written.
	 */
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { value.encode(tag, os); }

	public static TaggedSequenceSpec getSpec() { return spec; }
	static private TaggedSequenceSpec spec = new TaggedSequenceSpec();

}
