package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Metadata extends ReadElement {

	/**
	 * Takes no index; the element is read with -1, as in Meta.fromNode.
	 */
	public static Metadata parse(Node node) {
		Metadata element = new Metadata();
		element.read(node, -1);
		return element;
	}
}
