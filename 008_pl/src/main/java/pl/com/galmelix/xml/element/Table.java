package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Table extends ReadElement {

	public static Table parse(Node node, int index) {
		Table element = new Table();
		element.read(node, index);
		return element;
	}

	/**
	 * prefix, indent and encoding are ignored; the bytes are the ones kept when the node was read.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
