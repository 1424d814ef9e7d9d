package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Footer4 extends ReadElement {

	public static Footer4 parse(Node node) {
		Footer4 element = new Footer4();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; the element is written as read.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
