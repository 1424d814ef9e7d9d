package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and kept as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Footnote extends ReadElement {

	/**
	 * Reads with index -1; this class has no writing method.
	 */
	public static Footnote parse(Node node) {
		Footnote element = new Footnote();
		element.read(node, -1);
		return element;
	}
}
