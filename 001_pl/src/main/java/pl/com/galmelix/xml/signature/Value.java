package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Value extends ReadElement {

	public static Value parse(Node node) {
		Value element = new Value();
		element.read(node, -1);
		return element;
	}

	public byte[] toXmlBytes(String prefix, String encoding) {
		return written();
	}

	/**
	 * render and toXmlBytes are the same: both return written() and ignore their arguments.
	 */
	public byte[] render(String prefix, String encoding) {
		return written();
	}
}
