package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class BodyElement extends ReadElement {
	public static BodyElement fromNode(Node node, int index) {
		BodyElement element = new BodyElement();
		// The index is passed to read unchanged.
		element.read(node, index);
		return element;
	}

	/**
	 * prefix, indent and encoding are all ignored; the output is whatever written() returns.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
