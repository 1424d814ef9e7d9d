package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

/**
 * Written from its caller ({@link pl.com.galmelix.xml.parse.ConfigBlock}), which reads it with
 * {@link #parse(Node)} and keeps it: the element as it was read. No file holds its own children or
 * tag name, so it keeps its node and {@link SignatureDocument} writes that node back.
 */
public class Transform extends pl.com.galmelix.xml.ReadElement {

	/**
	 * Unlike the other ReadElement subclasses this does not call read; only the node is set.
	 */
	public static Transform parse(Node node) {
		Transform transform = new Transform();
		transform.setNode(node);
		return transform;
	}

	public byte[] serialize(String prefix, String encoding) {
		return written();
	}
}
