package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}): the digest child of element2's {@code SimpleNode}, {@code UriNode} and
 * {@code SignedRequestNode}.
 */
public class DigestMethod extends ReadElement {

	public static DigestMethod readNodeValue(Node node) {
		DigestMethod element = new DigestMethod();
		element.read(node, -1);
		return element;
	}

	/**
	 * Despite its name this hashes nothing: it returns the bytes read and ignores all three
	 * arguments.
	 */
	public byte[] computeDigest(String prefix, String indent, String encoding) {
		return written();
	}
}
