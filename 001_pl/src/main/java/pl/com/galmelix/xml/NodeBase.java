/*
 * Shared base for XML-backed objects: each keeps its DOM node, a validity flag and an index that
 * starts at -1, and the class keeps one lock flag for all subclasses.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class NodeBase {
	protected Node node = null;
	protected boolean valid = false;
	protected int index = -1;
	protected static final boolean NOT_EMPTY_TAG = true;

	static {
		if (!NodeBase.isLocked()) {
			NodeBase.setLocked(true);
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(final Node node) {
		this.node = node;
	}

	public static void setLocked(final boolean locked) {
		_locked = locked;
	}

	public static boolean isLocked() {
		return _locked;
	}

	public static boolean isUnlocked() {
		return !NodeBase.isLocked();
	}

	/**
	 * The static block above sets this field to true when the class initializes, so isLocked reads
	 * true until setLocked(false) is called.
	 */
	private static boolean _locked;
}
