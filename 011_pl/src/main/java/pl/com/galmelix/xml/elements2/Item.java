package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Item extends ReadElement {

	public static Item parse(Node node, int index) {
		Item element = new Item();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix and space are ignored; the element is written back as read.
	 */
	public byte[] serialize(String prefix, String space) {
		return written();
	}
}
