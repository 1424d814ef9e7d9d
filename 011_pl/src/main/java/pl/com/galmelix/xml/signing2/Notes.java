package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Notes extends ReadElement {

	/**
	 * Each call builds a new element and reads the node with 0.
	 */
	public static Notes fromNode(Node node) {
		Notes element = new Notes();
		element.read(node, 0);
		return element;
	}
}
