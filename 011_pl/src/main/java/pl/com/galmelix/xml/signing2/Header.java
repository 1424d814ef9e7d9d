package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Header extends ReadElement {

	public static Header parseElement(Node node) {
		Header element = new Header();
		element.read(node, 0);
		return element;
	}

	/**
	 * Both arguments are ignored; the bytes come from written() unchanged.
	 */
	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
