package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ak;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.d.c.l;

/**
 * Sequence of subject and extension, followed by an optional trailing value.
 */
public class NamedSequence implements ASN1Value {

	public NamedSequence(l subject, ak extension, ar value) {
		
			this.extension = extension;
	this.value = value; 
	
	// Order of elements matters: the spec decodes subject, then extension, then value by position.
	this.subject = subject; encoded.addElement(subject);
	encoded.addElement(extension);
	// A null value is left out entirely, so the encoding then has only two elements.
	if (value != null) { encoded.addElement(value); }
	
	}

	public l getSubject() { return subject; }
	public ak getExtension() { return extension; }
	public ar getValue() { return value; }
	
	private aa encoded = new aa();
	
	private l subject;
	private ak extension;
	private ar value;
	
	static Tag tag = aa.TAG;
	@Override
	public Tag getTag() { return tag; }
	@Override
	public void encode(OutputStream os) throws IOException { encode(tag, os); }
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException { encoded.encode(tag, os); }

	/**
	 * Shared spec instance, created once when the class loads.
	 */
	public static NamedSequenceSpec getSpec() { return spec; }
	static private NamedSequenceSpec spec = new NamedSequenceSpec();

}
