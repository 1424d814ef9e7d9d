package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Theme extends ReadElement {
	/**
	 * The node is read with index -1, as every one-argument parse here does.
	 */
	public static Theme parse(Node node) {
		Theme element = new Theme();
		element.read(node, -1);
		return element;
	}

	/**
	 * Both arguments are ignored; returns written().
	 */
	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
