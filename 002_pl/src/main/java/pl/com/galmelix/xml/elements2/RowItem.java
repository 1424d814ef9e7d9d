package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class RowItem extends ReadElement {
	public static RowItem parse(Node node, int index) {
		RowItem element = new RowItem();
		// The caller's index is passed to read unchanged.
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, indent and encoding are all ignored; the output is written().
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
