package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Element2 extends ReadElement {

	public static Element2 parse(Node node, int index) {
		Element2 element = new Element2();
		element.read(node, index);
		return element;
	}

	/**
	 * The prefix, indent and encoding are ignored; the result is whatever written() returns.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
