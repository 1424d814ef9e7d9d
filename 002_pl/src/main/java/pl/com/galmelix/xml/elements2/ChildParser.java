package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ChildParser extends ReadElement {
	public static ChildParser fromNode(Node node, int index) {
		ChildParser element = new ChildParser();
		// The caller's index is passed to read unchanged.
		element.read(node, index);
		return element;
	}

	/**
	 * The parameter order differs from its siblings', but all three are ignored; returns
	 * written().
	 */
	public byte[] encode(String indent, String prefix, String namespace) {
		return written();
	}
}
