/*
 * Holds one value, either an INTEGER in reference or a PrintableString in body, inside a CHOICE
 * whose tag getTag reports. The constructor picks the field from the tag argument, not from the
 * value's type. A single ChoiceDecoder is created once and shared through getEmpty.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class Wrapper2 implements org.mozilla.jss.asn1.ASN1Value {
	private org.mozilla.jss.asn1.CHOICE content;
	private org.mozilla.jss.asn1.PrintableString body;
	private org.mozilla.jss.asn1.INTEGER reference;
	public org.mozilla.jss.asn1.PrintableString getBody() {
		return body;
	}
	public org.mozilla.jss.asn1.INTEGER getReference() {
		return reference;
	}
	/**
	 * Shared decoder instance.
	 */
	private final static ChoiceDecoder empty = new ChoiceDecoder();
	/**
	 * @return the empty
	 */
	public static ChoiceDecoder getEmpty() {
		return empty;
	}

	public Wrapper2(org.mozilla.jss.asn1.Tag tag, org.mozilla.jss.asn1.ASN1Value value) {
		// A CHOICE reports the tag of the value it wraps, which getTag passes on.
		org.mozilla.jss.asn1.ASN1Value v = new org.mozilla.jss.asn1.CHOICE(value);
		content = (org.mozilla.jss.asn1.CHOICE) v;
		// The tag is used only to choose the field and is not stored. With INTEGER.TAG, the value
		// must be an INTEGER, and body stays null.
		if (tag.equals(org.mozilla.jss.asn1.INTEGER.TAG)) {
			reference = (org.mozilla.jss.asn1.INTEGER) value;
			return;
		}
		v = value;
		// Any other tag casts the value to PrintableString, so a value of another type throws
		// ClassCastException here, and reference stays null.
		body = (org.mozilla.jss.asn1.PrintableString) v;
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.ASN1Value#getTag()
	 */
	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return content.getTag();
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.ASN1Value#encode(java.io.OutputStream)
	 */
	@Override
	public void encode(OutputStream ostream) throws IOException {
	}
	/* (non-Javadoc)
	 * @see org.mozilla.jss.asn1.ASN1Value#encode(org.mozilla.jss.asn1.Tag, java.io.OutputStream)
	 */
	@Override
	public void encode(org.mozilla.jss.asn1.Tag implicitTag, OutputStream ostream)
	throws IOException {
	}
}
