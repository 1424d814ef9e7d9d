package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link ResourceElement} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class FooterElement extends ReadElement {

	/**
	 * The index is handed to read unchanged, as every parse in this package does.
	 */
	public static FooterElement parse(Node node, int index) {
		FooterElement element = new FooterElement();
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
