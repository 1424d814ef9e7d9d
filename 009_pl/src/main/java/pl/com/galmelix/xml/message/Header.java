package pl.com.galmelix.xml.message;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its caller
 * {@code xml.model.element.Request}, see {@link ReadElement}).
 */
public class Header extends ReadElement {

	public static Header fromNode(Node node, int index) {
		Header element = new Header();
		element.read(node, index);
		return element;
	}

	/**
	 * The prefix, indent and encoding are not used; the output is whatever written() returns.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
