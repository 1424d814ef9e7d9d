package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class BerIssuerName extends ReadElement {

	/**
	 * Builds a new element on each call and reads it with the fixed index -1.
	 */
	public static BerIssuerName fromNode(Node node) {
		BerIssuerName element = new BerIssuerName();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
