package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.certificate.Wrapper;

/**
 * Sequence with two required elements, encoded in constructor-argument order.
 */
public class TypedPairSequence implements ASN1Value {

	public TypedPairSequence(Wrapper first, GeneralizedTime second) {
		
	this.first = first;
	this.second = second; 
	
	// Both are added without null checks, and order must match the spec's decode indices. The
	// Wrapper goes under its own tag, explicitly, as the spec reads it.
	encoded.addElement(new EXPLICIT(first.getTag(), first));
	encoded.addElement(second);
	}

	public Wrapper getFirst() { return first; }
	public GeneralizedTime getSecond() { return second; }
	
	private SEQUENCE encoded = new SEQUENCE();
	
	private Wrapper first;
	private GeneralizedTime second;
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static TypedPairSequenceSpec getSpec() { return spec; }
	static private TypedPairSequenceSpec spec = new TypedPairSequenceSpec();

}
