package pl.com.galmelix.xml.node;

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
	 * None of the three arguments affects the result; only written() supplies the bytes.
	 */
	public byte[] toBytes(String prefix, String namespace, String version) {
		return written();
	}
}
