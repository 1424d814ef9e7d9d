package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Info extends ReadElement {

	/**
	 * Each call builds a new element, so two parses of one node share no instance.
	 */
	public static Info parse(Node node) {
		Info element = new Info();
		element.read(node, -1);
		return element;
	}
}
