/*
 * Builds a SEQUENCE of up to three parts and encodes it, with each part wrapped in an explicit
 * context tag [0], [1] or [2]. A null argument leaves its part out, so the encoding holds only the
 * parts given, in tag order.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class ExtendedSequence implements ASN1Value {

	public ExtendedSequence(SingleSequence first, SequenceOf second, EnumSequence third) {
		
	this.first = first;
	this.second = second;
	this.third = third;
	if (first != null) { encoded.addElement(new EXPLICIT(new Tag(0), first)); }
	if (second != null) { encoded.addElement(new EXPLICIT(new Tag(1), second)); }
	if (third != null) { encoded.addElement(new EXPLICIT(new Tag(2), third)); }
	}

	public SingleSequence getFirst() { return first; }
	public SequenceOf getSecond() { return second; }
	public EnumSequence getThird() { return third; }
	
	/**
	 * Instance field initializers run before the constructor body, so this SEQUENCE already exists
	 * when the constructor appends to it.
	 */
	private SEQUENCE encoded = new SEQUENCE();
	
	private SingleSequence first;
	private SequenceOf second;
	private EnumSequence third;
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static ExtendedSequenceSpec getSpec() { return spec; }
	static private ExtendedSequenceSpec spec = new ExtendedSequenceSpec();

}
