package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ElementSpec extends ReadElement {

	/**
	 * Always reads with index -1; callers cannot choose the index.
	 */
	public static ElementSpec parse(Node node) {
		ElementSpec element = new ElementSpec();
		element.read(node, -1);
		return element;
	}
}
