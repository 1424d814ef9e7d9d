package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link PairElement2} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class SecondaryPart extends ReadElement {

	public static SecondaryPart parse(Node node, int index) {
		SecondaryPart element = new SecondaryPart();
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
