package pl.com.galmelix.xml.config2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Option extends ReadElement {

	public static Option parse(Node node) {
		Option element = new Option();
		// Each call returns a new element read from the given node.
		element.read(node, -1);
		return element;
	}

	public static Option fromNode(Node node) {
		// Same result as parse; both names give an equal new element.
		return parse(node);
	}
}
