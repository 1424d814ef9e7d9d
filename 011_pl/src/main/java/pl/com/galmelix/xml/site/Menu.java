package pl.com.galmelix.xml.site;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ValueLeaf;

/** A one-value element of {@link Site} (in no part; written from its callers, README part 011). */
public class Menu extends ValueLeaf {

	public static Menu parse(Node node) {
		Menu element = new Menu();
		element.readValue(node);
		return element;
	}

	/**
	 * Passes both arguments straight on to encode, unchanged.
	 */
	public byte[] build(String encoding, String namespace) {
		return encode(encoding, namespace);
	}
}
