package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link HeaderBodyElement} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class HeaderElement extends ReadElement {

	public static HeaderElement parse(Node node, int index) {
		HeaderElement element = new HeaderElement();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored, so the output never depends on the caller's indentation.
	 */
	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
