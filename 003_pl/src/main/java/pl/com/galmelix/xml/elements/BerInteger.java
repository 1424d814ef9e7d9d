package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class BerInteger extends ReadElement {

	public static BerInteger fromNode(Node node) {
		BerInteger element = new BerInteger();
		element.read(node, -1);
		return element;
	}

	/**
	 * Returns the read bytes unchanged; prefix and encoding are not used.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
