package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by {@link SignedInfoBuilder} and written back as read (in no part; written from its
 * caller, see {@link ReadElement}).
 */
public class Reference extends ReadElement {

	public static Reference parse(Node node) {
		Reference element = new Reference();
		element.read(node, -1);
		return element;
	}

	/**
	 * Path and namespace are ignored; the bytes are those kept by read.
	 */
	public byte[] encode(String path, String namespace) {
		return written();
	}
}
