package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Column extends ReadElement {

	/**
	 * The caller's index goes to read unchanged; toBytes ignores prefix, indent and encoding
	 * entirely.
	 */
	public static Column parse(Node node, int index) {
		Column element = new Column();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
