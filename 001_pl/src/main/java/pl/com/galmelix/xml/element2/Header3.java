package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Header3 extends ReadElement {

	public static Header3 parse(Node node) {
		Header3 element = new Header3();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; output is exactly what written() returns.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
