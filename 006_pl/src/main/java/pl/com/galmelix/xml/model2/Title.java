package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Title extends ReadElement {

	public static Title parse(Node node) {
		Title element = new Title();
		element.read(node, -1);
		return element;
	}

	/**
	 * Same as parse; either name reads the node with index -1.
	 */
	public static Title fromNode(Node node) {
		return parse(node);
	}
}
