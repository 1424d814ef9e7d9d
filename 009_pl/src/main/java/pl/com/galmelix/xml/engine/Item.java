package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/** The signature of a trusted list, kept as read and written back as read ({@link ReadElement}). */
public class Item extends ReadElement {

	/**
	 * Only setNode is called, not read, so no index is recorded for this element.
	 */
	public static Item parse(Node node) {
		Item element = new Item();
		element.setNode(node);
		return element;
	}

	public byte[] toBytes(String prefix, String charset) {
		return written();
	}
}
