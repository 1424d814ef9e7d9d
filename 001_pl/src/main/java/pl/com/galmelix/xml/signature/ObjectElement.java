package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent ({@link SignatureDocument}) and written back as read (in no part;
 * written from its callers, see {@link ReadElement}).
 */
public class ObjectElement extends ReadElement {

	public static ObjectElement parse(Node node) {
		ObjectElement element = new ObjectElement();
		element.read(node, -1);
		return element;
	}

	/**
	 * Prefix and encoding are ignored; the output comes straight from written().
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
