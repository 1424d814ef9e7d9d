/*
 * Encodes a given SEQUENCE nested one level deep, as the only element of an outer SEQUENCE.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class SingleSequence implements ASN1Value {

	public SingleSequence(SEQUENCE items) {
		
	// items is added with no null check and becomes element 0, the position SingleSequenceSpec
	// reads it back from.
	encoded.addElement(items);
	
	}

	
	private SEQUENCE encoded = new SEQUENCE();
	
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static SingleSequenceSpec getSpec() { return spec; }
	static private SingleSequenceSpec spec = new SingleSequenceSpec();

}
