package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Signature extends ReadElement {

	public static Signature parse(Node node) {
		Signature element = new Signature();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored: the output is exactly what read(node, -1) kept.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
