/*
 * Keeps a DOM node, a position that starts at -1 and an active flag for subclasses, plus one
 * static int array shared by all instances.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase2 {
	protected Node node;
	protected int position = -1;
	protected boolean active = false;
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}
	private static int[] state;
	static{
		if(state != null)
			state = new int[1];
	}
	/**
	 * Stores the caller's array reference, so the caller's later writes to it show through
	 * getState.
	 */
	public static void setState(int[] state) {
		XmlNodeBase2.state = state;
	}
	public static int[] getState(){		return state;	}
}
