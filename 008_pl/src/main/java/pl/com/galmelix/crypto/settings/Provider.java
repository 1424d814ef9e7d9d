package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Provider element of a provider entry, read by {@link ProviderConfig} and written back as read (in
 * no part; written from its callers, see {@link ReadElement}).
 */
public class Provider extends ReadElement {

	public static Provider fromNode(Node node) {
		Provider element = new Provider();
		element.read(node, -1);
		return element;
	}

	/**
	 * encoding is unused; the bytes are written() as read.
	 */
	public byte[] toBytes(String encoding) {
		return written();
	}
}
