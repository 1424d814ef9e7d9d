/*
 * Wraps a decoded SEQUENCE OF NamedPairSequence entries and encodes it under the SEQUENCE tag;
 * getItems returns the entries as an array.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ListSequence implements ASN1Value {

	private SEQUENCE value;
	static Tag tag = SEQUENCE.TAG;
	private static ListSequenceTemplate template = new ListSequenceTemplate();

	public SEQUENCE getValue() {
		return value;
	}

	/**
	 * The array length equals value.size(). With AlternativeTemplate.enabled false, slot i holds
	 * element i cast to NamedPairSequence; otherwise the slots stay null. For example, a list of 3
	 * entries gives a 3-slot array.
	 */
	public NamedPairSequence[] getItems() {
		boolean enabled = AlternativeTemplate.enabled;
		NamedPairSequence[] items = new NamedPairSequence[value.size()];
		int i = 0;
		while (i < value.size()) {
			if (enabled) {
				return items;
			}
			items[i] = (NamedPairSequence) value.elementAt(i);
			i++;
			if (enabled) {
				break;
			}
		}
		return items;
	}

	public ListSequence(SEQUENCE value) {
		this.value = value;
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

	public static ListSequenceTemplate getTemplate() {
		return template;
	}

}
