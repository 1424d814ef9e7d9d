package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item2 extends ReadElement {

	public static Item2 parse(Node node) {
		Item2 element = new Item2();
		element.read(node, -1);
		return element;
	}

	/**
	 * The arguments are unused; the result is the element as it was read.
	 */
	public byte[] build(String prefix, String encoding) {
		return written();
	}
}
