package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Shading extends ReadElement {

	/**
	 * Hands the caller's mode to read unchanged.
	 */
	public static Shading fromNode(Node node, int mode) {
		Shading element = new Shading();
		element.read(node, mode);
		return element;
	}
}
