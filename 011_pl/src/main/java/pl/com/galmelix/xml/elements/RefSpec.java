package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class RefSpec extends ReadElement {

	/**
	 * Always reads with index -1; callers cannot choose the index.
	 */
	public static RefSpec parse(Node node) {
		RefSpec element = new RefSpec();
		element.read(node, -1);
		return element;
	}
}
