package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class PrimaryElement extends ReadElement {
	public static PrimaryElement fromNode(Node node, int index) {
		PrimaryElement element = new PrimaryElement();
		element.read(node, index);
		return element;
	}

	/**
	 * The parameters are ignored; encode and serialize both return the same written() bytes.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}

	/**
	 * This is the same as fromNode and exists so callers can use either name.
	 */
	public static PrimaryElement parse(Node node, int index) {
		return fromNode(node, index);
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
