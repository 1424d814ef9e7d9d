package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class TitleElement extends ReadElement {

	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static TitleElement parse(Node node, int index) {
		TitleElement element = new TitleElement();
		element.read(node, index);
		return element;
	}

	/**
	 * The arguments are unused; output is always written().
	 */
	public byte[] encode(String prefix, String encoding, String newline) {
		return written();
	}
}
