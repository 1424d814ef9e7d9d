package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class KeyInfo extends ReadElement {

	public static KeyInfo parse(Node node) {
		KeyInfo element = new KeyInfo();
		element.read(node, -1);
		return element;
	}

	/**
	 * encrypt and toBytes return the same written() bytes. Both ignore their arguments.
	 */
	public byte[] encrypt(String indent, String encoding) {
		return written();
	}

	public byte[] toBytes(String indent, String encoding) {
		return written();
	}
}
