package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link Caption} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class Detail extends ReadElement {

	public static Detail parse(Node node, int index) {
		Detail element = new Detail();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String indent, String indentStep, String newLine) {
		return written();
	}

	public byte[] serialize(String indent, String indentStep, String newLine) {
		return written();
	}
}
