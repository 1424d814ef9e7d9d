package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class GroupRef extends ReadElement {

	/**
	 * Always reads with index -1; callers cannot choose the index.
	 */
	public static GroupRef parse(Node node) {
		GroupRef element = new GroupRef();
		element.read(node, -1);
		return element;
	}
}
