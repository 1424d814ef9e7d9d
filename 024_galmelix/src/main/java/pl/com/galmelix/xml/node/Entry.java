package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Entry extends ReadElement {

	public static Entry parse(Node node, int index) {
		Entry element = new Entry();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; the result is whatever written() returns.
	 */
	public byte[] toBytes(String prefix, String namespace, String version) {
		return written();
	}
}
