package pl.com.galmelix.xml.site;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ValueLeaf;

/** A one-value element of {@link Site} (in no part; written from its callers, README part 011). */
public class Security2 extends ValueLeaf {

	public static Security2 parse(Node node) {
		Security2 element = new Security2();
		element.readValue(node);
		return element;
	}

	/**
	 * Passes both arguments to encode in the same order, unchanged.
	 */
	public byte[] build(String encoding, String namespace) {
		return encode(encoding, namespace);
	}
}
