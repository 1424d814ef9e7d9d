package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Scripts extends ReadElement {

	/**
	 * Creates a new element each time and hands node and index straight to read().
	 */
	public static Scripts parse(Node node, int index) {
		Scripts element = new Scripts();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
