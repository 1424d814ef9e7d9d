package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Body3 extends ReadElement {

	public static Body3 parse(Node node, int index) {
		Body3 element = new Body3();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, indent and encoding are not used; the output is what read kept.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
