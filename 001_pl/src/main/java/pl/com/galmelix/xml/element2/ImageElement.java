package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ImageElement extends ReadElement {

	/**
	 * This class declares no write method of its own; it only reads.
	 */
	public static ImageElement parse(Node node) {
		ImageElement element = new ImageElement();
		element.read(node, -1);
		return element;
	}
}
