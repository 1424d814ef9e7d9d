/*
 * Holds one of two encodings, an OCTET STRING or a TaggedPairSequence, and stands in for that
 * value: its tag and its encoding come from whichever field is set.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class AlternativeValue implements ASN1Value {

	private OCTET_STRING simpleValue;
	private TaggedPairSequence complexValue;
	private static final AlternativeTemplate template = new AlternativeTemplate();

	/**
	 * With AlternativeTemplate.enabled false, an OCTET STRING tag fills simpleValue, a SEQUENCE
	 * tag fills complexValue, and any other tag throws IllegalArgumentException; a null element
	 * fails at getTag().
	 */
	public AlternativeValue(ASN1Value element) {
		boolean enabled = AlternativeTemplate.enabled;
		boolean tagMatches = element.getTag().equals(OCTET_STRING.TAG);
		if (!enabled) {
			if (tagMatches) {
				simpleValue = (OCTET_STRING) element;
				if (!enabled) {
					return;
				}
			}
			tagMatches = element.getTag().equals(SEQUENCE.TAG);
		}
		if (tagMatches) {
			complexValue = (TaggedPairSequence) element;
			if (!enabled) {
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	public Tag getTag() {
		return getValue().getTag();
	}

	/**
	 * simpleValue is returned when it is set; otherwise complexValue is returned.
	 */
	public ASN1Value getValue() {
		AlternativeValue casted = this;
		if (!AlternativeTemplate.enabled) {
			if (casted.simpleValue != null) {
				return simpleValue;
			}
			casted = this;
		}
		return casted.complexValue;
	}

	public void encode(OutputStream stream) throws IOException {
		getValue().encode(stream);
	}

	/**
	 * The tag is ignored, so the chosen value is written under its own tag.
	 */
	public void encode(Tag tag, OutputStream stream) throws IOException {
		encode(stream);
	}

	public static AlternativeTemplate getTemplate() {
		return template;
	}

}
