/*
 * Pairs an OBJECT_IDENTIFIER with a Choice value and encodes them as a two-element SEQUENCE that
 * is built once in the constructor. The constructor's parameter names are swapped relative to the
 * fields: tail becomes head, and the argument named head becomes body. getDecoder exposes the
 * shared PairedItemDecoder.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.xml.XmlNodeBase;

public class PairedItem implements org.mozilla.jss.asn1.ASN1Value {

	private OBJECT_IDENTIFIER head;
	private Choice body;

	private SEQUENCE container = new SEQUENCE();
	private static final Tag tag = SEQUENCE.TAG;

	public PairedItem(OBJECT_IDENTIFIER tail, Choice head) {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		container.addElement(tail);
		container.addElement(head);
		this.head = tail;
		// With a nonzero init code from TaggedSequenceDecoder, construction also replaces
		// XmlNodeBase's registry with a fresh two-slot array, a global side effect.
		if (myIndent != 0) {
			XmlNodeBase.setRegistry(new XmlNodeBase[2]);
		}
		body = head;
	}

	public OBJECT_IDENTIFIER getHead() {
		return head;
	}

	public Choice getBody() {
		return body;
	}

	private static final PairedItemDecoder decoder = new PairedItemDecoder();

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

	public static PairedItemDecoder getDecoder() {
		return decoder;
	}

	static Tag getDefaultTag() {
		return tag;
	}

}
