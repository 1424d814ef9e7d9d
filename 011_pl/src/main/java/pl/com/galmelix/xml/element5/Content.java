package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Content extends ReadElement {

	/**
	 * The index goes to read as given; toBytes ignores all three arguments and writes the element
	 * back.
	 */
	public static Content parse(Node node, int index) {
		Content element = new Content();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
