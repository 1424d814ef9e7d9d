package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link ResourceElement} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class HeadElement extends ReadElement {

	public static HeadElement parse(Node node, int index) {
		HeadElement element = new HeadElement();
		element.read(node, index);
		return element;
	}

	/**
	 * The indent and newline arguments are ignored; the bytes come from written() as read.
	 */
	public byte[] toBytes(String indent, String indentStep, String newLine) {
		return written();
	}
}
