package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Value extends ReadElement {

	/**
	 * The caller's index goes to read unchanged; serialize ignores prefix, indent and encoding
	 * entirely.
	 */
	public static Value parse(Node node, int index) {
		Value element = new Value();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
