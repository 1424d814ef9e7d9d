package pl.com.galmelix.xml.element.template;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Entry extends ReadElement {

	public static Entry fromNode(Node node) {
		Entry element = new Entry();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; output is exactly what written() returns.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
