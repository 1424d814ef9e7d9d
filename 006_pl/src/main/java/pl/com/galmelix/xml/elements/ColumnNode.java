package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by the element4 nodes ({@link pl.com.galmelix.xml.element4.RequestWriter}) and
 * written back as read (in no part; written from its callers, see {@link ReadElement}).
 */
public class ColumnNode extends ReadElement {

	public static ColumnNode parse(Node node, int index) {
		ColumnNode element = new ColumnNode();
		element.read(node, index);
		return element;
	}

	public byte[] encode(String indent, String indentStep, String newLine) {
		return written();
	}

	public byte[] toBytes(String indent, String indentStep, String newLine) {
		return written();
	}
}
