package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Method extends ReadElement {

	public static Method parse(Node node) {
		Method element = new Method();
		element.read(node, -1);
		return element;
	}

	public byte[] toXmlBytes(String prefix, String encoding) {
		return written();
	}

	/**
	 * render and toXmlBytes return the same bytes, and both ignore their arguments.
	 */
	public byte[] render(String prefix, String encoding) {
		return written();
	}
}
