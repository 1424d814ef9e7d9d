/*
 * Wraps a decoded SEQUENCE OF and encodes it back under the SEQUENCE tag; getItems exposes the
 * elements as a typed array.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ItemSequence implements ASN1Value {

	private SEQUENCE value;
	static Tag tag = SEQUENCE.TAG;
	private static ItemSequenceTemplate template = new ItemSequenceTemplate();

	public SEQUENCE getValue() {
		return value;
	}

	/**
	 * The array has value.size() slots. With AlternativeTemplate.enabled false, slot i gets
	 * element i cast to ItemSequence; with the flag true, every slot stays null. An empty SEQUENCE
	 * gives a zero-length array.
	 */
	public ItemSequence[] getItems() {
		boolean enabled = AlternativeTemplate.enabled;
		ItemSequence[] items = new ItemSequence[value.size()];
		int i = 0;
		while (i < value.size()) {
			if (enabled) {
				return items;
			}
			items[i] = (ItemSequence) value.elementAt(i);
			i++;
			if (enabled) {
				break;
			}
		}
		return items;
	}

	public ItemSequence(SEQUENCE value) {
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

	public static ItemSequenceTemplate getTemplate() {
		return template;
	}

}
