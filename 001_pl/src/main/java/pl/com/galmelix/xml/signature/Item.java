package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item extends ReadElement {

	public static Item parse(Node node) {
		Item element = new Item();
		element.read(node, -1);
		return element;
	}

	/**
	 * The arguments are not used; the element is written back exactly as read.
	 */
	public byte[] render(String prefix, String encoding) {
		return written();
	}
}
