package pl.com.galmelix.xml.blocks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class Tile extends ReadElement {

	/**
	 * Keeps the node and its index among its parent's children.
	 */
	public static Tile parse(Node node, int index) {
		Tile element = new Tile();
		element.read(node, index);
		return element;
	}

	/**
	 * The node as read, whatever prefix, indent and encoding say.
	 */
	public byte[] serialize(String prefix, String indent, String encoding) {
		return written();
	}
}
