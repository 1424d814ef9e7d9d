package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class FooterBlock extends ReadElement {

	/**
	 * Creates a fresh element and passes node and index straight to read.
	 */
	public static FooterBlock parse(Node node, int index) {
		FooterBlock element = new FooterBlock();
		element.read(node, index);
		return element;
	}

	/**
	 * The arguments are unused; output is always written().
	 */
	public byte[] render(String prefix, String encoding, String newline) {
		return written();
	}
}
