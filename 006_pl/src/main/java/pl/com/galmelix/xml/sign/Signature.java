package pl.com.galmelix.xml.sign;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and kept as read (in no part; written from its caller
 * {@code xml.model2.Envelope}, see {@link ReadElement}).
 */
public class Signature extends ReadElement {

	/**
	 * Reads with index -1; this class has no writing method of its own.
	 */
	public static Signature parse(Node node) {
		Signature element = new Signature();
		element.read(node, -1);
		return element;
	}
}
