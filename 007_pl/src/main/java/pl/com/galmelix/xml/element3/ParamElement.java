package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class ParamElement extends ReadElement {

	/**
	 * Same shape as Metadata.parse: a fresh element read from the node with index -1.
	 */
	public static ParamElement parse(Node node) {
		ParamElement element = new ParamElement();
		element.read(node, -1);
		return element;
	}
}
