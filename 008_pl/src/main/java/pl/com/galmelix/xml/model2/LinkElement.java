package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and kept as read (in no part; written from its caller
 * {@code xml.model.ComplexNode}, see {@link ReadElement}).
 */
public class LinkElement extends ReadElement {

	/**
	 * Reads with index -1, as every one-argument reader in these packages does.
	 */
	public static LinkElement fromNode(Node node) {
		LinkElement element = new LinkElement();
		element.read(node, -1);
		return element;
	}
}
