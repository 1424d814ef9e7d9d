package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class TextElement3 extends ReadElement {
	/**
	 * The node is read with index -1, as every one-argument reader in this package does.
	 */
	public static TextElement3 fromNode(Node node) {
		TextElement3 element = new TextElement3();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are unused; the output is written().
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
