package pl.com.galmelix.xml.f.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Link extends ReadElement {

	public static Link parse(Node node) {
		Link element = new Link();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
