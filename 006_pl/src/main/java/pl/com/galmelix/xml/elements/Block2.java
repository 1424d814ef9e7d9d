package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link Section3} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class Block2 extends ReadElement {

	public static Block2 parse(Node node, int index) {
		Block2 element = new Block2();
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
