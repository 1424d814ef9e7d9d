package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class AoCollection extends ReadElement {
	public static AoCollection parse(Node node, int index) {
		AoCollection element = new AoCollection();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, indent and encoding are ignored. The bytes returned are those read.
	 */
	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
