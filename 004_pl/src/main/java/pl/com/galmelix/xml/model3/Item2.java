package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item2 extends ReadElement {

	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static Item2 parse(Node node, int index) {
		Item2 element = new Item2();
		element.read(node, index);
		return element;
	}

	/**
	 * The arguments have no effect; output is written() as is.
	 */
	public byte[] render(String prefix, String encoding, String newline) {
		return written();
	}
}
