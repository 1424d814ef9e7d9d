/*
 * Builds a SEQUENCE of an AlternativeValue followed by an optional Attribute, keeping both parts
 * for the getters and encoding through that prebuilt SEQUENCE.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.Attribute;

public class ExtendedSequence implements ASN1Value {

	private SEQUENCE value;
	private AlternativeValue first;
	private Attribute second;
	/**
	 * Shared with ExtendedSequenceTemplate, which matches and decodes against this universal
	 * SEQUENCE tag.
	 */
	static Tag tag = SEQUENCE.TAG;
	private static ExtendedSequenceTemplate template = new ExtendedSequenceTemplate();

	public ExtendedSequence(AlternativeValue first, Attribute second) {
		this.value = new SEQUENCE();
		this.first = first;
		value.addElement(first);
		// While the flag is false the Attribute is appended only when it is non-null, so an absent
		// Attribute leaves a one-element SEQUENCE.
		if (!AlternativeTemplate.enabled) {
			if (second != null) {
				value.addElement(second);
			}
			this.second = second;
		}
	}

	public AlternativeValue getFirst() {
		return first;
	}

	public Attribute getSecond() {
		return second;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static ExtendedSequenceTemplate getTemplate() {
		return template;
	}

}
