package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class CommitmentTypeIndication extends ReadElement {

	public static CommitmentTypeIndication parse(Node node, int index) {
		CommitmentTypeIndication element = new CommitmentTypeIndication();
		element.read(node, index);
		return element;
	}

	/**
	 * Ignores all three arguments, so the same element writes the same bytes whatever prefix is
	 * given.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
