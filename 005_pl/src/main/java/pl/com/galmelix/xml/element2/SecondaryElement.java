package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SecondaryElement extends ReadElement {
	public static SecondaryElement fromNode(Node node, int index) {
		SecondaryElement element = new SecondaryElement();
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
	public static SecondaryElement parse(Node node, int index) {
		return fromNode(node, index);
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
