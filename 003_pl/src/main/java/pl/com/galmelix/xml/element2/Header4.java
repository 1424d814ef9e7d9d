package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Header4 extends ReadElement {

	public static Header4 parse(Node node, int index) {
		Header4 element = new Header4();
		element.read(node, index);
		return element;
	}

	/**
	 * Both writers return identical bytes and ignore their arguments, so callers may use either.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
