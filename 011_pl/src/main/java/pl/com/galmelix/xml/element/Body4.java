package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body4 extends ReadElement {

	/**
	 * Reads with index 0, not the -1 some siblings pass to read.
	 */
	public static Body4 parse(Node node) {
		Body4 element = new Body4();
		element.read(node, 0);
		return element;
	}

	/**
	 * Indent and encoding are ignored; the element is written back as read.
	 */
	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
