package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Image2 extends ReadElement {

	public static Image2 parse(Node node) {
		Image2 element = new Image2();
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent arguments are ignored; the element is written as read.
	 */
	public byte[] toBytes(String indent, String indentUnit) {
		return written();
	}
}
