package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** The subject key identifier of a trusted list's digital identity, kept as read. */
public class SizesNode extends AbstractXmlNode {

	/**
	 * Only the node is kept; nothing is read from it here.
	 */
	public static SizesNode parse(Node node) {
		SizesNode element = new SizesNode();
		element.setNode(node);
		return element;
	}
}
