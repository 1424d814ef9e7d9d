package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ShapeElement extends ReadElement {

	/**
	 * The caller's index goes to read unchanged.
	 */
	public static ShapeElement parse(Node node, int index) {
		ShapeElement element = new ShapeElement();
		element.read(node, index);
		return element;
	}

	/**
	 * The output depends on none of the three arguments; it is what read kept.
	 */
	public byte[] serialize(String prefix, String encoding, String newline) {
		return written();
	}
}
