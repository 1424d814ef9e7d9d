package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Navigation extends ReadElement {

	public static Navigation parse(Node node) {
		Navigation element = new Navigation();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; the output is exactly what written() returns.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
