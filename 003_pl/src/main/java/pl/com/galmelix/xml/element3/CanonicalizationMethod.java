package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}): the method child of {@code xml.element.signing}'s {@code Container}.
 */
public class CanonicalizationMethod extends ReadElement {

	/**
	 * Takes no index and always reads with -1, unlike element2's parse methods, which pass one
	 * through.
	 */
	public static CanonicalizationMethod parse(Node node) {
		CanonicalizationMethod element = new CanonicalizationMethod();
		element.read(node, -1);
		return element;
	}

	public byte[] encode(String prefix, String indent, String encoding) {
		return written();
	}
}
