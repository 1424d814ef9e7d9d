package pl.com.galmelix.xml.signing2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * The X.509 certificate element of a trusted list's digital identity (in no part; written from its
 * callers, see {@link ReadElement}): its text is the certificate in base64.
 */
public class Cell extends ReadElement {

	public static Cell fromNode(Node node) {
		Cell element = new Cell();
		element.read(node, 0);
		return element;
	}

	public byte[] serialize(String indent, String encoding) {
		return written();
	}

	/** The element's text: the base64 DER of the certificate. */
	public String getValue() {
		// Null until a node has been read. After that it is the text of the element and all its
		// descendants, untrimmed.
		return node == null ? null : node.getTextContent();
	}
}
