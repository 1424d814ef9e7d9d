package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body2 extends ReadElement {

	public static Body2 parse(Node node, int index) {
		Body2 element = new Body2();
		element.read(node, index);
		return element;
	}

	/**
	 * The arguments are ignored, so the element is written back exactly as read.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
