package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Encoding extends ReadElement {

	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static Encoding parse(Node node, int index) {
		Encoding element = new Encoding();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; the bytes come only from written().
	 */
	public byte[] serialize(String prefix, String encoding, String newline) {
		return written();
	}
}
