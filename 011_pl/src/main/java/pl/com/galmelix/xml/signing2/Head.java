package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Head extends ReadElement {

	public static Head parse(Node node) {
		Head element = new Head();
		element.read(node, -1);
		return element;
	}

	/**
	 * Both arguments are ignored; the bytes come from written() unchanged.
	 */
	public byte[] encode(String indent, String encoding) {
		return written();
	}
}
