package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Record extends ReadElement {

	public static Record parse(Node node, int index) {
		Record element = new Record();
		element.read(node, index);
		return element;
	}

	public byte[] serialize(String prefix, String namespace, String version) {
		return written();
	}
}
