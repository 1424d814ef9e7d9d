/*
 * Builds a SEQUENCE from up to three SEQUENCE values, each under an explicit context tag [0], [1]
 * or [2], and requires at least one of them to be present.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class TripleSequence implements ASN1Value {

	public TripleSequence(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
		
			// at least one of the tagged elements must be present
			if (first == null && second == null && third == null) throw new IllegalArgumentException();
		
	// Absent parts are skipped entirely, so with only second given the encoding holds one element,
	// tagged [1]. Each field is set only when its part is present.
	if (first != null) { this.first = first; encoded.addElement(new EXPLICIT(new Tag(0), first)); }
	if (second != null) { this.second = second; encoded.addElement(new EXPLICIT(new Tag(1), second)); }
	if (third != null) { this.third = third; encoded.addElement(new EXPLICIT(new Tag(2), third)); }
	}

	private SEQUENCE encoded = new SEQUENCE();
	/**
	 * Returns this object's SEQUENCE of tagged wrappers itself, not the raw parts.
	 */
	public SEQUENCE getEncoded() { return encoded; }
	
	private SEQUENCE first;
	private SEQUENCE second;
	private SEQUENCE third;
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static TripleSequenceSpec getSpec() { return spec; }
	static private TripleSequenceSpec spec = new TripleSequenceSpec();

}
