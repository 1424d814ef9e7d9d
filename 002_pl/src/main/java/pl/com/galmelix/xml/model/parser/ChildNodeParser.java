package pl.com.galmelix.xml.model.parser;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent {@link NodeParser} and kept as read (in no part; written from its
 * caller, see {@link ReadElement}).
 */
public class ChildNodeParser extends ReadElement {
	public static ChildNodeParser parse(Node node) {
		ChildNodeParser element = new ChildNodeParser();
		// Passes -1 as the index, since this parse method takes no position from its caller.
		element.read(node, -1);
		return element;
	}
}
