package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item4 extends ReadElement {

	/**
	 * Builds a fresh instance on each call; read() always gets index -1.
	 */
	public static Item4 fromNode(Node node) {
		Item4 element = new Item4();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
