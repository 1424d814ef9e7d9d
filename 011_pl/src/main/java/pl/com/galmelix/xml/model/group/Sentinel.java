package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Sentinel extends ReadElement {

	/**
	 * Passes -1 as the second argument to read, as Head and Tail do.
	 */
	public static Sentinel parse(Node node) {
		Sentinel element = new Sentinel();
		element.read(node, -1);
		return element;
	}
}
