package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class InnerElement extends ReadElement {
	public static InnerElement parse(Node node) {
		InnerElement element = new InnerElement();
		// Reads with index -1, as this parse method takes no position.
		element.read(node, -1);
		return element;
	}
}
