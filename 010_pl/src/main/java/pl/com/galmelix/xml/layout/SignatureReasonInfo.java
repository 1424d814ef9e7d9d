package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SignatureReasonInfo extends ReadElement {

	/**
	 * Hands the caller's mode to read unchanged, instead of a fixed -1.
	 */
	public static SignatureReasonInfo fromNode(Node node, int mode) {
		SignatureReasonInfo element = new SignatureReasonInfo();
		element.read(node, mode);
		return element;
	}
}
