package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body3 extends ReadElement {

	/**
	 * Reads with index 0; toBytes ignores indent and encoding and writes the element back as read.
	 */
	public static Body3 parse(Node node) {
		Body3 element = new Body3();
		element.read(node, 0);
		return element;
	}

	/**
	 * Indent and encoding are unused, so any values give the same bytes.
	 */
	public byte[] toBytes(String indent, String encoding) {
		return written();
	}
}
