package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class FirstElement extends ReadElement {
	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static FirstElement parse(Node node, int index) {
		FirstElement element = new FirstElement();
		element.read(node, index);
		return element;
	}

	/**
	 * The parameter order differs from the sibling classes, but all three are ignored anyway.
	 */
	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
