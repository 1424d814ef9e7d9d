package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Primary extends ReadElement {

	public static Primary parse(Node node) {
		Primary element = new Primary();
		element.read(node, -1);
		return element;
	}

	/**
	 * Arguments are unused; returns the bytes read from the node given to parse.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
