package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Picture extends ReadElement {

	public static Picture parse(Node node, int index) {
		Picture element = new Picture();
		element.read(node, index);
		return element;
	}

	/**
	 * Only an encode method; its arguments are unused and the read bytes come back.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
