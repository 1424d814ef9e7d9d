package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body extends ReadElement {
	public static Body parse(Node node) {
		Body element = new Body();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String indent, String encoding) {
		return written();
	}
}
