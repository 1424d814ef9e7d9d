/*
 * Shared base for objects bound to a DOM node, holding the node, a dirty flag and an index that
 * stays -1 until setIndex.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeHolder {
	
	protected Node node;
	protected boolean dirty = false;
	protected int index = -1;
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}
}
