package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class KeyInfo2 extends ReadElement {

	public static KeyInfo2 parse(Node node) {
		KeyInfo2 element = new KeyInfo2();
		element.read(node, -1);
		return element;
	}

	/**
	 * The indent and encoding are ignored; the result is whatever written() returns.
	 */
	public byte[] toBytes(String indent, String encoding) {
		return written();
	}
}
