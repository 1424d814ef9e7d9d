package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** The key value of a trusted list's digital identity, kept as read. */
public class FooterNode extends AbstractXmlNode {

	/**
	 * Only the node is kept; nothing is read from it here.
	 */
	public static FooterNode parse(Node node) {
		FooterNode element = new FooterNode();
		element.setNode(node);
		return element;
	}
}
