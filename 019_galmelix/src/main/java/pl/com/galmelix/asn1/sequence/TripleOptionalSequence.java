/*
 * Encodes up to three optional parts, an ItemSequence, a ListSequence and an ExtensionSequence,
 * under context tags 0, 1 and 2. It also reads BaseElement.count and may invert
 * AlternativeTemplate.enabled, which changes the branches that later constructors in this package
 * take.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.BaseElement;

public class TripleOptionalSequence implements ASN1Value {

	private SEQUENCE value;
	private ItemSequence head;
	private ListSequence middle;
	private ExtensionSequence tail;
	static Tag tag = SEQUENCE.TAG;
	private static TripleOptionalSequenceTemplate template = new TripleOptionalSequenceTemplate();

	public ItemSequence getHead() {
		return head;
	}

	public ListSequence getMiddle() {
		return middle;
	}

	public ExtensionSequence getTail() {
		return tail;
	}

	public TripleOptionalSequence(ItemSequence head, ListSequence middle,
			ExtensionSequence tail) {
		boolean enabled = AlternativeTemplate.enabled;
		this.head = head;
		this.middle = middle;
		this.tail = tail;
		TripleOptionalSequence casted = this;
		// With the flag false, the SEQUENCE is created here, and a null head jumps past the tag 0
		// step straight to the middle part.
		headElement: {
			if (!enabled) {
				casted.value = new SEQUENCE();
				if (head == null) {
					break headElement;
				}
				casted = this;
			}
			casted.value.addElement(new Tag(0L), head);
		}
		if (middle != null) {
			value.addElement(new Tag(1L), middle);
		}
		if (tail != null) {
			value.addElement(new Tag(2L), tail);
		}
		// When the counter is nonzero, the flag is set to the opposite of the value read on entry.
		// For example, entering with false and a count of 1 leaves the flag true.
		if (BaseElement.count != 0) {
			AlternativeTemplate.enabled = !enabled;
		}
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

	public static TripleOptionalSequenceTemplate getTemplate() {
		return template;
	}

}
