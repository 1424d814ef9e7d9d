/*
 * Wraps a decoded SEQUENCE OF ExtendedSequence and encodes it under the SEQUENCE tag.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SingleValue implements ASN1Value {

	private SEQUENCE value;
	static Tag tag = SEQUENCE.TAG;
	private static SingleValueTemplate template = new SingleValueTemplate();

	public SingleValue(SEQUENCE value) {
		// The null check and the assignment both run only while AlternativeTemplate.enabled is
		// false; in that case a null value throws IllegalArgumentException.
		if (!AlternativeTemplate.enabled) {
			if (value == null) {
				throw new IllegalArgumentException();
			}
			this.value = value;
		}
	}

	/**
	 * Returns the stored SEQUENCE itself, so changes made to it show up in later encodes.
	 */
	public SEQUENCE getValue() {
		return value;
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

	public static SingleValueTemplate getTemplate() {
		return template;
	}

}
