package pl.com.galmelix.xml.element.template;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Text element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}): its value is the text it holds.
 */
public class DataPart extends ReadElement {

	public static DataPart fromNode(Node node) {
		DataPart element = new DataPart();
		element.read(node, -1);
		return element;
	}

	/**
	 * All descendant text joined together, not just the first text child.
	 */
	public String getValue() {
		return node.getTextContent();
	}

	/**
	 * Prefix and encoding are not used; the bytes come from written().
	 */
	public byte[] encode(String prefix, String encoding) {
		return written();
	}
}
