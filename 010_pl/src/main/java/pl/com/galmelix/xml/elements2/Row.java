package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Row extends ReadElement {

	public static Row parse(Node node) {
		Row element = new Row();
		// Reads with mode -1; Row declares no serialize of its own.
		element.read(node, -1);
		return element;
	}
}
