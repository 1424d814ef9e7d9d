package pl.com.galmelix.xml.engine;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;

/** The signature of a trusted list, kept as read. */
public class Item extends AbstractXmlNode {

	public static Item parse(Node node) {
		Item element = new Item();
		element.setNode(node);
		return element;
	}
}
