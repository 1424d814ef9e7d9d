package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class FooterBlock extends ReadElement {

	/**
	 * Builds the element and reads it from the node at the given index; no other state is set.
	 */
	public static FooterBlock fromNode(Node node, int index) {
		FooterBlock element = new FooterBlock();
		element.read(node, index);
		return element;
	}

	/**
	 * The prefix, indent and encoding are not used; the output is whatever written() returns.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
