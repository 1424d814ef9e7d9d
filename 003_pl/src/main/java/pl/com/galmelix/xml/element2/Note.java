package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Note extends ReadElement {

	/**
	 * Named fromNode, but built like its siblings' parse: a new instance, then read().
	 */
	public static Note fromNode(Node node, int index) {
		Note element = new Note();
		element.read(node, index);
		return element;
	}

	public byte[] toBytes(String prefix, String indent, String encoding) {
		return written();
	}
}
