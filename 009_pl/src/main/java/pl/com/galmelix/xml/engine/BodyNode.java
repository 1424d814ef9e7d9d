package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** The subject name of a trusted list's digital identity, kept as read. */
public class BodyNode extends AbstractXmlNode {

	/**
	 * Only the node is kept; nothing is read from it here.
	 */
	public static BodyNode parse(Node node) {
		BodyNode element = new BodyNode();
		element.setNode(node);
		return element;
	}
}
