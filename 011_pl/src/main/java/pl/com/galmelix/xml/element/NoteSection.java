package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class NoteSection extends ReadElement {

	/**
	 * Index -1 goes to read; serialize ignores indent and encoding, so the output is the element
	 * as read.
	 */
	public static NoteSection parse(Node node) {
		NoteSection element = new NoteSection();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
