package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class HeadElement extends ReadElement {

	/**
	 * Reads with index -1, as the crypto elements do, rather than a caller's index.
	 */
	public static HeadElement parse(Node node) {
		HeadElement element = new HeadElement();
		element.read(node, -1);
		return element;
	}
}
