package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Child element of {@link Container2}, read by {@link Manifest3} and written back as read (in no part;
 * written from its callers, see {@link ReadElement}).
 */
public class LinksElement extends ReadElement {

	public static LinksElement fromNode(Node node) {
		LinksElement element = new LinksElement();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; the element is written as read, with no change.
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
