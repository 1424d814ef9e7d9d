package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Attachment extends ReadElement {

	/**
	 * Each call builds a new element and reads the node into it once.
	 */
	public static Attachment parse(Node node) {
		Attachment element = new Attachment();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String prefix, String encoding) {
		// Prefix and encoding are ignored; the bytes come only from what read stored.
		return written();
	}
}
