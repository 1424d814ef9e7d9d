package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * An element read by {@link Group} and written back as read (in no part; written from its callers,
 * see {@link ReadElement}).
 */
public class Field2 extends ReadElement {

	public static Field2 parse(Node node) {
		Field2 element = new Field2();
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent and line end are ignored, so the output is exactly the bytes read.
	 */
	public byte[] serialize(String indent, String eol) {
		return written();
	}
}
