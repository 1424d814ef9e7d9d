package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Sidebar extends ReadElement {

	public static Sidebar parse(Node node) {
		Sidebar element = new Sidebar();
		element.read(node, -1);
		return element;
	}

	/**
	 * The prefix and encoding are ignored; the bytes returned are the ones read kept.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
