package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** An extension of a trusted list's record, kept as read. */
public class Extra extends AbstractXmlNode {

	public static Extra parse(Node node) {
		Extra element = new Extra();
		element.setNode(node);
		return element;
	}
}
