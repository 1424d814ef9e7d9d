package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SubjectNameElement extends ReadElement {
	/**
	 * The node is read with index -1, as every one-argument parse in this package does.
	 */
	public static SubjectNameElement parse(Node node) {
		SubjectNameElement element = new SubjectNameElement();
		element.read(node, -1);
		return element;
	}

	/**
	 * Indent and encoding are unused; the output is written().
	 */
	public byte[] serialize(String indent, String encoding) {
		return written();
	}
}
