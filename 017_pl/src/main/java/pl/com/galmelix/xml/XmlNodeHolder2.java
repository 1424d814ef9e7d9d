/*
 * Base state for node wrappers: a DOM node plus an index that stays at -1 until setIndex assigns
 * one.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeHolder2 {
	protected boolean pendingFlag = false;
	protected Node node;
	protected int index = -0x00000001;
	
	public static int guardMode;
	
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
