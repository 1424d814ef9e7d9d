package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Footer3 extends ReadElement {

	public static Footer3 parse(Node node) {
		Footer3 element = new Footer3();
		// Reads with mode -1, like the other parse methods here.
		element.read(node, -1);
		return element;
	}

	/**
	 * Output does not depend on prefix or space; it is what read kept.
	 */
	public byte[] serialize(String prefix, String space) {
		return written();
	}
}
