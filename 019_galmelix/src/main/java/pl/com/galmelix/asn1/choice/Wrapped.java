/*
 * Pairs an OBJECT_IDENTIFIER label with a Selection and encodes them as a two-element SEQUENCE;
 * Labeled holds a SEQUENCE of these, and WrappedTemplate rebuilds them while decoding.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class Wrapped implements ASN1Value {
	/**
	 * Built once by the constructor in label, value order, which WrappedTemplate reads back by
	 * position.
	 */
	private SEQUENCE parts = new SEQUENCE();
	
	private OBJECT_IDENTIFIER label;
	private Selection value;
	
	private static final Tag tag = SEQUENCE.TAG;
	private static final WrappedTemplate template = 
			new WrappedTemplate();
	
	public Wrapped(OBJECT_IDENTIFIER label,
			Selection value) {
		parts.addElement(label);
		parts.addElement(value);

		this.label = label;
		this.value = value;
	}
	
	public OBJECT_IDENTIFIER getLabel() {
		return label;
	}
	
	public Selection getValue() {
		return value;
	}
	
	public static WrappedTemplate getTemplate() {
		return template;
	}
	
	static Tag tagValue() {
		return tag;
	}
	
	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		parts.encode(os);
	}

	@Override
	public void encode(Tag gc, OutputStream os) throws IOException {
		// Passing gc replaces the outer SEQUENCE tag, as in implicit tagging.
		parts.encode(gc, os);
	}
}
