/*
 * Abstract holder that pairs a DOM node with a depth and a dirty flag through plain accessors,
 * plus one static XmlNodeBase array shared by all instances.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Holds a DOM node.
 */
public abstract class XmlCursor {

	static {
		{
			if (XmlCursor.getHolders() != null)
			{
				XmlCursor.setHolders(new XmlNodeBase[5]);
			}
		}
	}

	/**
	 * Stays -1 until setDepth is called.
	 */
	protected int depth = -1;

	protected Node node;

	protected boolean dirty = false;

	private static XmlNodeBase[] holders;

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public static void setHolders(XmlNodeBase[] holders) {
		XmlCursor.holders = holders;
	}

	public static XmlNodeBase[] getHolders() {
		return holders;
	}
}
