package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Attachment extends ReadElement {

	public static Attachment parse(Node node, int index) {
		Attachment element = new Attachment();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, indent and encoding are ignored; the output is the element exactly as read.
	 */
	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
