package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Signature2 extends ReadElement {

	public static Signature2 parse(Node node, int index) {
		Signature2 element = new Signature2();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; output comes only from written(), so changing them changes
	 * nothing.
	 */
	public byte[] encode(String prefix, String namespace, String charset) {
		return written();
	}
}
