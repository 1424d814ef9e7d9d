package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class FooterElement extends ReadElement {

	public static FooterElement fromNode(Node node) {
		FooterElement element = new FooterElement();
		element.read(node, -1);
		return element;
	}

	/**
	 * indent and lineSeparator are ignored; the bytes are the ones kept when the node was read.
	 */
	public byte[] serialize(String indent, String lineSeparator) {
		return written();
	}
}
