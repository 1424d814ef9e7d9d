/*
 * Groups a Wrapper2 label with two INTEGER values and encodes them as a three-element SEQUENCE in
 * that order. The SEQUENCE is filled in the constructor and both encode methods write it, and
 * TripleRecordDecoder reads the same layout back.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TripleRecord implements org.mozilla.jss.asn1.ASN1Value {

	private SEQUENCE sequence = new SEQUENCE();
	private Wrapper2 label;
	private  org.mozilla.jss.asn1.INTEGER firstValue;
	private  org.mozilla.jss.asn1.INTEGER secondValue;
	
	public Wrapper2 getLabel() {
		return label;
	}
	public org.mozilla.jss.asn1.INTEGER getFirstValue() {
		return firstValue;
	}
	public  org.mozilla.jss.asn1.INTEGER getSecondValue() {
		return secondValue;
	}
	/**
	 * The order set here (label, first value, second value) is the order TripleRecordDecoder
	 * expects when it reads elements 0 to 2.
	 */
	public TripleRecord(Wrapper2 label
			, org.mozilla.jss.asn1.INTEGER firstValue
			, org.mozilla.jss.asn1.INTEGER secondValue) {
		super();
		sequence.addElement(label);
		sequence.addElement(firstValue);
		sequence.addElement(secondValue);
		this.label = label;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}
	private static final Tag tag = SEQUENCE.TAG;
	
	@Override
	public Tag getTag() {
		return tag ;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		sequence.encode(os);
		
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		sequence.encode(tag, os);
		
	}
	private static final TripleRecordDecoder decoder =
	        new TripleRecordDecoder();
	public static TripleRecordDecoder getDecoder() {
	    return decoder;
	}
	/**
	 * Package-level access for TripleRecordDecoder's tag checks.
	 */
	static Tag tag() {
		return tag;
	}
}
