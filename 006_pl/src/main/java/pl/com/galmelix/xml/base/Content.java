package pl.com.galmelix.xml.base;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Child element of the {@link BaseElement} elements, read by its parent and written back as read (in
 * no part; written from its callers, see {@link ReadElement}).
 */
public class Content extends ReadElement {

	public static Content getNodeText(Node node) {
		Content element = new Content();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String tag, String indent, String encoding) {
		return written();
	}
}
