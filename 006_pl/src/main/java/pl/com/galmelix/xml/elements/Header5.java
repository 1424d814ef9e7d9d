package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link Article} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class Header5 extends ReadElement {

	public static Header5 parse(Node node, int index) {
		Header5 element = new Header5();
		element.read(node, index);
		return element;
	}

	/**
	 * The indent and newline arguments are ignored; the element is written exactly as read.
	 */
	public byte[] toBytes(String indent, String indentStep, String newLine) {
		return written();
	}
}
