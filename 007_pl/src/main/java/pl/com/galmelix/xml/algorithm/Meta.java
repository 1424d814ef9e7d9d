package pl.com.galmelix.xml.algorithm;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Meta extends ReadElement {

	/**
	 * Each call builds a new element and reads the node into it once.
	 */
	public static Meta parse(Node node) {
		Meta element = new Meta();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		// Both arguments are ignored; the bytes come only from what read stored.
		return written();
	}
}
