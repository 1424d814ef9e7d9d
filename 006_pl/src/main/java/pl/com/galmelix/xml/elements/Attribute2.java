package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * A section's options element, read by its parent and written back as read (in no part; written
 * from its callers, see {@link ReadElement}).
 */
public class Attribute2 extends ReadElement {

	public static Attribute2 parse(Node node, int index) {
		Attribute2 element = new Attribute2();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String indent, String prefix, String eol) {
		return written();
	}
}
