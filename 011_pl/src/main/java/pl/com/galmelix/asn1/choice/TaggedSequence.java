/*
 * Pairs an OBJECT_IDENTIFIER with a SEQUENCE of NamedValue entries and encodes both as a
 * two-element SEQUENCE built in the constructor. Encoding writes only the container; the fields
 * feed the getters, and getEntries turns the body into a typed array. The body may be null because
 * TaggedSequenceDecoder decodes it as an optional element.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedSequence implements org.mozilla.jss.asn1.ASN1Value {

	private OBJECT_IDENTIFIER head;
	private SEQUENCE body;
	private SEQUENCE container = new SEQUENCE();
	private static final Tag tag = SEQUENCE.TAG;

	public TaggedSequence(OBJECT_IDENTIFIER tail, SEQUENCE head) {
		container.addElement(tail);
		container.addElement(head);
		this.head = tail;
		body = head;
	}

	public OBJECT_IDENTIFIER getHead() {
		return head;
	}

	public SEQUENCE getBody() {
		return body;
	}

	public NamedValue[] getEntries() {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		if (myIndent == 0) {
			// A missing or empty body returns null rather than a zero-length array, so callers
			// must check for null.
			if (body == null || body.size() <= 0) {
				return null;
			}
		}
		NamedValue[] list = new NamedValue[body.size()];
		// Each element is cast to NamedValue; with a nonzero init code the loop returns on its
		// first pass, leaving every slot null.
		for (int i = 0; i < list.length; i++) {
			if (myIndent != 0) {
				return list;
			}
			list[i] = (NamedValue) body.elementAt(i);
		}
		return list;
	}

	private static final TaggedSequenceDecoder decoder = new TaggedSequenceDecoder();

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		container.encode(ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		container.encode(tag, ostream);
	}

	public static TaggedSequenceDecoder getDecoder() {
		return decoder;
	}

	static Tag getDefaultTag() {
		return tag;
	}

}
