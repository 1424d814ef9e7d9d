/*
 * Holds a Name, a UTCTime and an optional INTEGER, and encodes them as one SEQUENCE in that order.
 */
package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.primitive.Name;

public class NamedSequence implements ASN1Value {

	public NamedSequence(Name subject, UTCTime extension, INTEGER value) {
		
			this.extension = extension;
	this.value = value; 
	
	// Subject and extension are always appended. Their order must match the positions 0, 1 and 2
	// by which NamedSequenceSpec casts decoded elements.
	this.subject = subject; encoded.addElement(subject);
	encoded.addElement(extension);
	// A null value leaves the SEQUENCE with two elements, so the INTEGER is simply absent from the
	// encoding.
	if (value != null) { encoded.addElement(value); }
	
	}

	public Name getSubject() { return subject; }
	public UTCTime getExtension() { return extension; }
	public INTEGER getValue() { return value; }
	
	private SEQUENCE encoded = new SEQUENCE();
	
	private Name subject;
	private UTCTime extension;
	private INTEGER value;
	
	static Tag tag = SEQUENCE.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	public static NamedSequenceSpec getSpec() { return spec; }
	static private NamedSequenceSpec spec = new NamedSequenceSpec();

}
