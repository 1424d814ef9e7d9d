package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** An entry of a trusted list's section, kept as read. */
public class Cell extends AbstractXmlNode {

	public static Cell parse(Node node) {
		Cell element = new Cell();
		element.setNode(node);
		return element;
	}
}
