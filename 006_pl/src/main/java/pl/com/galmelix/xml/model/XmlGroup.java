package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class XmlGroup extends ReadElement {

	public static XmlGroup parse(Node node) {
		XmlGroup element = new XmlGroup();
		element.read(node, -1);
		return element;
	}

	public static XmlGroup fromNode(Node node) {
		// Same as parse.
		return parse(node);
	}

	/**
	 * sign and build return the same bytes; both ignore their arguments and give the element as
	 * read.
	 */
	public byte[] sign(String prefix, String encoding) {
		return written();
	}

	public byte[] build(String prefix, String encoding) {
		return written();
	}
}
