package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class BodySection extends ReadElement {

	/**
	 * Each call builds a new element and reads the node into it once.
	 */
	public static BodySection fromNode(Node node) {
		BodySection element = new BodySection();
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent and separator are ignored; the bytes come only from what read stored.
	 */
	public byte[] toBytes(String indent, String lineSeparator) {
		return written();
	}
}
