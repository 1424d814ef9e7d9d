package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ChildElement extends ReadElement {

	public static ChildElement parse(Node node, int index) {
		ChildElement element = new ChildElement();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; the bytes are whatever written() gives, whatever the
	 * prefix, indent or separator.
	 */
	public byte[] encode(String prefix, String indent, String lineSeparator) {
		return written();
	}
}
