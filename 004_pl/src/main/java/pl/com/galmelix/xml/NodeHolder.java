/*
 * Abstract base that pairs a DOM node with a modified flag and a position index, plus a class-wide
 * instances array that the static block sets to two empty slots when still null.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class NodeHolder {
	
	protected Node node;
	
	protected boolean modified = false;
	
	/**
	 * Stays -1 until a position is assigned.
	 */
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
	
	static {
		if(getInstances() == null) {
			setInstances(new NodeHolder[2]);
		}
	}
	
	public NodeHolder() {
	}
	
	private static NodeHolder[] instances;
	
	public static void setInstances(NodeHolder[] instances) {
		NodeHolder.instances = instances;
	}
	
	public static NodeHolder[] getInstances() {
		return instances;
	}

}
