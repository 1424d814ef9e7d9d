package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class CaptionBlock extends ReadElement {

	public static CaptionBlock fromNode(Node node, int index) {
		CaptionBlock element = new CaptionBlock();
		element.read(node, index);
		return element;
	}

	/**
	 * prefix, indent and encoding are ignored; the bytes are the ones kept when the node was read.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
