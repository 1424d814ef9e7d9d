package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class AltBlock extends ReadElement {

	public static AltBlock parse(Node node, int index) {
		AltBlock element = new AltBlock();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored; the result is whatever written() returns.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
