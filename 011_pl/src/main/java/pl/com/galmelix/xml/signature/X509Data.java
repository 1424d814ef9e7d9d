package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ValueLeaf;

/** A one-value element of {@link XmlSignature} (in no part; written from its callers, README part 011). */
public class X509Data extends ValueLeaf {

	/**
	 * Each call builds a fresh element holding the node's value.
	 */
	public static X509Data parse(Node node) {
		X509Data element = new X509Data();
		element.readValue(node);
		return element;
	}
}
