package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An entry of {@link Group2}, read by it (in no part; written from its caller, see
 * {@link ReadElement}).
 */
public class Item extends ReadElement {

	/**
	 * Reads with index -1; this class has no writing method.
	 */
	public static Item parse(Node node) {
		Item element = new Item();
		element.read(node, -1);
		return element;
	}
}
