package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ValueEntry extends ReadElement {

	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static ValueEntry parse(Node node, int index) {
		ValueEntry element = new ValueEntry();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; the bytes come only from written().
	 */
	public byte[] serialize(String prefix, String encoding, String newline) {
		return written();
	}
}
