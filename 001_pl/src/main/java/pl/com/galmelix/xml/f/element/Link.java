package pl.com.galmelix.xml.f.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Link extends ReadElement {

	/**
	 * The obfuscator's switch that {@link TextElement} tests when it reads its text (written from
	 * that caller): set, its ordinary path (unset, the text is dropped).
	 */
	private static String[] tokens = new String[0];

	/**
	 * tokens is private and never reassigned, so this always returns the same empty array.
	 */
	public static String[] getTokens() {
		return tokens;
	}

	/**
	 * -1 is passed as the index, as in the other one-argument parse methods.
	 */
	public static Link parse(Node node) {
		Link element = new Link();
		element.read(node, -1);
		return element;
	}

	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
