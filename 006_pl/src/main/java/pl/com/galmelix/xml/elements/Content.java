package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link Reference2} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class Content extends ReadElement {

	public static Content parse(Node node, int index) {
		Content element = new Content();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String indent, String indentStep, String newLine) {
		return written();
	}
}
