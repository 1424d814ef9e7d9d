/*
 * Holds one of two alternatives, chosen by the tag of the value passed to the constructor: an
 * OCTET_STRING or a TaggedValue. Exactly one field is set; getChosen returns it, and getTag and
 * encoding forward to it. getCodec supplies a shared Codec that decodes the same two alternatives.
 */
package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.types.TaggedValue;

public class TaggedChoice implements ASN1Value {
	private OCTET_STRING choice;
	
	private TaggedValue tagged;
		
	public TaggedChoice(ASN1Value any) {
		// A SEQUENCE-tagged value is cast to TaggedValue, so any other SEQUENCE-tagged type throws
		// ClassCastException. Any other tag throws IllegalArgumentException.
		if (any.getTag().equals(OCTET_STRING.TAG))
			choice=(OCTET_STRING)any;
		else if (any.getTag().equals(SEQUENCE.TAG))
			tagged=(TaggedValue)any;
		else 
			throw new IllegalArgumentException();
	}
	
	@Override
	public Tag getTag() {
		return getChosen().getTag();
	}

	public ASN1Value getChosen() {
		ASN1Value value=choice;
		if (value==null)
			value=tagged;
		return value;
	}
	
	@Override
	public void encode(OutputStream os) throws IOException {
		this.getChosen().encode(os);
	}

	// the chosen alternative is always written with its own tag
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		this.encode(os);
	}

	public static Codec getCodec() {
		return instance;
	}

	private final static Codec instance = new Codec();
	
}
