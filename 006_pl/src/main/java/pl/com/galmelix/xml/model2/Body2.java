package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * A request's body, read by {@link Request} and written back as read (in no part; written from
 * its caller, see {@link ReadElement}).
 */
public class Body2 extends ReadElement {

	public static Body2 fromNode(Node node) {
		Body2 element = new Body2();
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent and line end are ignored; the body is written as read.
	 */
	public byte[] encode(String indent, String eol) {
		return written();
	}
}
