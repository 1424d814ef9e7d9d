package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Region extends ReadElement {

	public static Region parse(Node node, int index) {
		Region element = new Region();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, indent and encoding are unused; the bytes returned are exactly those of written().
	 */
	public byte[] write(String prefix, String indent, String encoding) {
		return written();
	}
}
