package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class XmlDetail extends ReadElement {

	public static XmlDetail parse(Node node, int index) {
		XmlDetail element = new XmlDetail();
		element.read(node, index);
		return element;
	}

	/**
	 * Prefix, encoding and newline are not used: the element comes back as the bytes it was read
	 * from.
	 */
	public byte[] toBytes(String prefix, String encoding, String newline) {
		return written();
	}
}
