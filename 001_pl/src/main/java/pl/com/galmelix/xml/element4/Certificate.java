package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Certificate extends ReadElement {

	public static Certificate parse(Node node, int index) {
		Certificate element = new Certificate();
		element.read(node, index);
		return element;
	}

	/**
	 * encode and serialize return the same bytes, and both ignore their arguments.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
