package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link ColumnList} and written back as read (in no part; written from its
 * callers, see {@link ReadElement}).
 */
public class Line extends ReadElement {

	public static Line parse(Node node, int index) {
		Line element = new Line();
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
