package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ValueLeaf;

/** A one-value element of {@link XmlSignature} (in no part; written from its callers, README part 011). */
public class XmlObject extends ValueLeaf {

	/**
	 * Each call builds a new element and reads the node's value into it.
	 */
	public static XmlObject parse(Node node) {
		XmlObject element = new XmlObject();
		element.readValue(node);
		return element;
	}
}
