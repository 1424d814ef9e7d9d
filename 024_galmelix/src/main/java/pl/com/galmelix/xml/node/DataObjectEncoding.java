package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class DataObjectEncoding extends ReadElement {

	public static DataObjectEncoding parse(Node node, int index) {
		DataObjectEncoding element = new DataObjectEncoding();
		element.read(node, index);
		return element;
	}

	/**
	 * All three arguments are ignored, including the namespace; the result is whatever written()
	 * returns.
	 */
	public byte[] toBytes(String prefix, String namespace, String encoding) {
		return written();
	}
}
