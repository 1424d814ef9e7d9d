package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Paragraph extends ReadElement {

	public static Paragraph parse(Node node, int index) {
		Paragraph element = new Paragraph();
		element.read(node, index);
		return element;
	}

	/**
	 * None of the arguments is used; the element is written back as read.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
