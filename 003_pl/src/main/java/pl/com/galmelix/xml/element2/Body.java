package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body extends ReadElement {

	public static Body parse(Node node, int index) {
		Body element = new Body();
		element.read(node, index);
		return element;
	}

	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
