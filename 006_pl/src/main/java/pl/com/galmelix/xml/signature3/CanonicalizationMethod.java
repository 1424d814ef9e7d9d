package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * The canonicalization method element the element4 nodes read ({@code parse}/{@code fromNode})
 * and write back as read (in no part; written from those callers, see {@link ReadElement}).
 */
public class CanonicalizationMethod extends ReadElement {

	public static CanonicalizationMethod parse(Node node) {
		CanonicalizationMethod element = new CanonicalizationMethod();
		element.read(node, -1);
		return element;
	}

	public static CanonicalizationMethod fromNode(Node node) {
		// Same as parse.
		return parse(node);
	}

	/**
	 * Both writers ignore their arguments and return written(), so they always give the same bytes
	 * whichever one a caller uses.
	 */
	public byte[] serialize(String prefix, String encoding) {
		return written();
	}

	public byte[] encode(String indent, String indentUnit, String lineSeparator) {
		return written();
	}
}
