/*
 * Encodes a ChoiceWrapper followed by an optional NamedSequence as one SEQUENCE.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairSequence implements ASN1Value {

	public PairSequence(ChoiceWrapper first, NamedSequence second) {
		
		
	// first is appended with no null check, and only second is checked. When second is null its
	// field stays null and the SEQUENCE has one element.
	this.first = first; encoded.addElement(first);
	if (second != null) { this.second = second; encoded.addElement(second); }
	}

	public ChoiceWrapper getFirst() { return first; }
	public NamedSequence getSecond() { return second; }
	
	/**
	 * Initialized before the constructor body runs, so the additions above have a list to fill.
	 */
	private SEQUENCE encoded = new SEQUENCE();
	
	private ChoiceWrapper first;
	private NamedSequence second;
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static PairSequenceSpec getSpec() { return spec; }
	static private PairSequenceSpec spec = new PairSequenceSpec();

}
