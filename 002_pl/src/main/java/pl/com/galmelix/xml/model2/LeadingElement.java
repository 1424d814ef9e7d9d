package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class LeadingElement extends ReadElement {
	public static LeadingElement parse(Node node) {
		LeadingElement element = new LeadingElement();
		// Reads with index -1, because this parse method takes no position from its caller.
		element.read(node, -1);
		return element;
	}
}
