package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class GroupContent extends ReadElement {

	/**
	 * Each call builds a new element and reads the node into it once.
	 */
	public static GroupContent parse(Node node) {
		GroupContent element = new GroupContent();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String prefix, String namespace) {
		// Prefix and namespace are ignored; the bytes come only from what read stored.
		return written();
	}
}
