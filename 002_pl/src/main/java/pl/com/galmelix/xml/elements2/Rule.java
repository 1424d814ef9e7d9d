package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Rule extends ReadElement {
	public static Rule parse(Node node, int index) {
		Rule element = new Rule();
		element.read(node, index);
		return element;
	}

	/**
	 * Ignores prefix, indent and encoding: the element goes back out exactly as it was read.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
