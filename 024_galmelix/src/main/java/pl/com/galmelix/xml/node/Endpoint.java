package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Endpoint extends ReadElement {

	public static Endpoint parse(Node node, int index) {
		Endpoint element = new Endpoint();
		element.read(node, index);
		return element;
	}

	/**
	 * serialize and toBytes both return written(). Their arguments, including name and version,
	 * change nothing.
	 */
	public byte[] serialize(String prefix, String namespace, String name) {
		return written();
	}

	public byte[] toBytes(String prefix, String namespace, String version) {
		return written();
	}
}
