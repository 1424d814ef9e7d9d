package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SignedInfo2 extends ReadElement {

	/**
	 * Builds a new element for each node, always reading with index -1.
	 */
	public static SignedInfo2 fromNode(Node node) {
		SignedInfo2 element = new SignedInfo2();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
