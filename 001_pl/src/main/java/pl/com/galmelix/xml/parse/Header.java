package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

/**
 * Written from its callers ({@link Document4}, {@link GroupNode}, {@link Settings2}), which read
 * it with {@link #parse(Node)} and keep it: the element as it was read. No file holds its own
 * children or tag name, so it keeps its node.
 */
public class Header extends pl.com.galmelix.xml.NodeBase {

	/**
	 * Only the node is stored; nothing is read out of it here.
	 */
	public static Header parse(Node node) {
		Header header = new Header();
		header.setNode(node);
		return header;
	}
}
