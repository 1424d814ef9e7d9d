package pl.com.galmelix.xml.config2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Keyword element read by its parent: its value is the element's text, and it is written back as
 * read (in no part; written from its callers, see {@link ReadElement}).
 */
public class KeyValue extends ReadElement {

	public static KeyValue fromNode(Node node) {
		KeyValue element = new KeyValue();
		element.read(node, -1);
		return element;
	}

	public String getValue() {
		// getTextContent joins the text of all descendants, not only the direct text children.
		return node.getTextContent();
	}
}
